/*
 * Accumulating property whose combine step adds two Long values; both must be non-null, since they
 * are unboxed.
 */
package unnamed;

/**
 * Accumulator of sum values.
 */
public class LongSumProperty extends NumberAccumulator<Long> {

    public LongSumProperty(String name, Long initValue, PropertyBroadcaster b) {
        super(name, initValue, b);
    }

    @Override
    protected Long combine(Long x, Long y) {
        return x + y;
    }
}
