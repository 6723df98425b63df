package unnamed;

/**
 * Read side of a named, observable value.
 */
public interface BoundProperty<T> extends Tracker<T> {

    /**
     * Same as getName().
     */
    public String getPropertyName();

    /**
     * Same as getValue().
     */
    public T get();

    /**
     * Broadcaster that sends this property's change events.
     */
    public PropertyBroadcaster getChangeSupport();

    /**
     * Same as getChangeSupport().
     */
    public PropertyBroadcaster getCallback();
}
