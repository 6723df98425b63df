package unnamed;

/**
 * A named value that listeners can observe; T is the type returned by getValue.
 */
public interface Tracker<T>  {

    /**
     * Add a data changed listener.
     *
     * @param listener Listener to add.
     */
    public void addListener(AppPropertyListener listener);

    /**
     * Remove a data changed listener.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(AppPropertyListener listener);

    /**
     * Return broadcaster.
     *
     * @return Broadcaster for this property.
     */
    public PropertyBroadcaster getBroadcaster();

    /**
     * Return current value.
     *
     * @return Value for this property.
     */
    public T getValue();

    /**
     * Name of the tracked property.
     */
    public String getName();


}
