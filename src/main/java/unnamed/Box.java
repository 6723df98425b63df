/*
 * Wraps one public, mutable value; hashCode and equals both pass that value to CommonUtils, so
 * boxes holding equal values match.
 */
package unnamed;

/**
 * Similar to a single dimension array.
 * 
 */
public class Box<X> {
	public X value;

	public Box() {
	}

	public Box(X x) {
		value = x;
	}

	@Override
	public int hashCode() {
		return CommonUtils.hashCode(value);
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject == this
			|| (isSameType(anotherObject) && isEqualValue((Box<X>) anotherObject));
	}

	/**
	 * Subclasses may override to narrow which objects compare equal; the default accepts any Box.
	 */
	protected boolean isSameType(Object anotherObject) {
		return anotherObject instanceof Box<?>;
	}

	private boolean isEqualValue(Box<X> another) {
		return CommonUtils.equals(value, another.value);
	}

	@Override
	public String toString() {
		return "(" + value + ")";
	}
}
