package unnamed;

/**
 * A Checker that answers yes or no for each element, e.g. for CommonUtils.eachB.
 */
public interface Filter<T> extends Checker<T, Boolean> {
}
