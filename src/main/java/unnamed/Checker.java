/*
 * Per-element callback; setting stop.value to true makes the CommonUtils loops end after this
 * element.
 */
package unnamed;

public interface Checker<T, R> {
	public R check(Box<Boolean> stop, T in);
}
