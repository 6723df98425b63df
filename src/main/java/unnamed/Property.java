package unnamed;

/**
 * A named value. Every change of the value is sent through the broadcaster as a
 * {@link PropertyChangeRecord} with this property as source and its name as property name.
 * Several properties (e.g. all fields of one entity) may share one broadcaster.
 */
public class Property<T> implements Callback<T> {

    protected String name;
    protected T value;
    protected transient PropertyBroadcaster changeSupport;

    public Property(String name, T value, PropertyBroadcaster changeSupport) {
        this.name = name;
        this.value = value;
        this.changeSupport = changeSupport != null ? changeSupport : new PropertyBroadcaster(this);
    }

    /**
     * Creates a property with its own broadcaster.
     */
    public Property(String name, T value) {
        this(name, value, null);
    }

    /**
     * Sets value on an untyped property.
     */
    @SuppressWarnings("unchecked")
    public static void applyValue(Callback property, Object value) {
        property.setValue(value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPropertyName() {
        return name;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public T getValue() {
        return value;
    }

    public T get() {
        return getValue();
    }

    /**
     * Sets the value and informs the listeners, if the value changed.
     */
    @Override
    public void setValue(T newValue) {
        T oldValue = this.value;
        if (valueChanged(oldValue, newValue)) {
            this.value = newValue;
            fireChange(oldValue, newValue);
        }
    }

    public void set(T newValue) {
        setValue(newValue);
    }

    /**
     * Sets the value without informing the listeners (e.g. when an entity is loaded).
     */
    public void setInitialValue(T initialValue) {
        this.value = initialValue;
    }

    /**
     * True if newValue differs from oldValue (null-safe).
     */
    protected boolean valueChanged(T oldValue, T newValue) {
        if (oldValue == null)
            return newValue != null;
        return !oldValue.equals(newValue);
    }

    protected void fireChange(Object oldValue, Object newValue) {
        if (changeSupport != null)
            changeSupport.firePropertyChange(new PropertyChangeRecord(this, name, oldValue, newValue));
    }

    @Override
    public void addListener(AppPropertyListener listener) {
        changeSupport.addListener(name, listener);
    }

    @Override
    public void removeListener(AppPropertyListener listener) {
        changeSupport.removeListener(name, listener);
    }

    @Override
    public void bind(AppPropertyListener listener) {
        addListener(listener);
    }

    @Override
    public void unbind(AppPropertyListener listener) {
        removeListener(listener);
    }

    @Override
    public Callback<T> getProperty() {
        return this;
    }

    @Override
    public PropertyBroadcaster getBroadcaster() {
        return changeSupport;
    }

    @Override
    public PropertyBroadcaster getChangeSupport() {
        return changeSupport;
    }

    @Override
    public PropertyBroadcaster getCallback() {
        return changeSupport;
    }

    public PropertyBroadcaster getMaster() {
        return changeSupport;
    }

    /**
     * Removes all listeners of this property's name.
     */
    public void dispose() {
        if (changeSupport != null) {
            for (java.beans.PropertyChangeListener l : changeSupport.getPropertyChangeListeners(name)) {
                changeSupport.removePropertyChangeListener(name, l);
            }
        }
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
