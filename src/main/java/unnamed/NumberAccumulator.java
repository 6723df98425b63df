package unnamed;

/**
 * a PropertyHolder that accumulates numbers when a different
 * number is added
 */
public abstract class NumberAccumulator<T extends Number> extends
        PropertyHolder<T>
{

    protected T value;

    public NumberAccumulator(String key, T startValue, PropertyBroadcaster manager)
    {
        super(key, startValue, manager);

        value = startValue;
    }

    /**
     * Synchronized, so concurrent add calls cannot interleave between reading, combining and
     * setting the value.
     */
    public synchronized void add(T newValue)
    {
        set(combine(getValue(), newValue));
    }

    /**
     * combine the newValue with a given old Value
     */
    protected abstract T combine(T oldValue, T newValue);

}
