package unnamed;

/**
 * Persistent storage for {@link ValueDescriptor} values (the application's settings).
 */
public interface PropertyAccessor {

    /**
     * Sets the stored value into property. If nothing is stored yet, defaultValue is set (not
     * stored). From then on the property stores each new value through this accessor.
     */
    public <T> void restoreProperty(ValueDescriptor<T> property, T defaultValue) throws PersistenceException;

    /**
     * Stores the current value of property.
     */
    public <T> void storeProperty(ValueDescriptor<T> property) throws PersistenceException;
}
