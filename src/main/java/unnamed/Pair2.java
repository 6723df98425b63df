/*
 * Holds two public, mutable values; equals compares both through CommonUtils and hashCode combines
 * both, so equal pairs hash alike.
 */
package unnamed;

public class Pair2<X, Y> {
	public static <X, Y> Pair2<X, Y> of(X x, Y y) {
		return new Pair2<X, Y>(x, y);
	}

	public X first;
	public Y second;

	public Pair2() {
	}

	public Pair2(X x, Y y) {
		first = x;
		second = y;
	}

	@Override
	public int hashCode() {
		return CommonUtils.hashCode(first, second);
	}

	@Override
	public boolean equals(Object anotherObject) {
		// The cast is unchecked because isSameType tests only the raw Pair2 type, so the type
		// arguments are never compared.
		return anotherObject == this || (isSameType(anotherObject) && isEqualPair((Pair2<X, Y>) anotherObject));
	}

	protected boolean isSameType(Object anotherObject) {
		return anotherObject instanceof Pair2<?, ?>;
	}

	private boolean isEqualPair(Pair2<X, Y> another) {
		return CommonUtils.equals(first, another.first) && CommonUtils.equals(second, another.second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
