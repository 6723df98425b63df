package unnamed;

/**
 * A persistent setting. Its value is read from the {@link PersistenceManagerProvider}'s manager
 * the first time it is used (or when restoreProperty is called with a default, e.g. one taken from
 * AndroidManifest.xml) and every change is written back.
 */
public class ValueDescriptor<T> extends Property<T> {

    protected static final Logger log = Logger.getLogger(ValueDescriptor.class);

    protected T defaultValue;
    /** The manager the value was read from; a value read from an earlier manager is read again */
    protected PropertyAccessor restoredFrom;

    public ValueDescriptor(String name, T value, PropertyBroadcaster changeSupport) {
        super(name, value, changeSupport);
        this.defaultValue = value;
    }

    /**
     * Sets the value used when nothing is stored yet.
     */
    public ValueDescriptor<T> withDefault(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    @Override
    public T getValue() {
        restore();
        return value;
    }

    @Override
    public void setValue(T newValue) {
        restore();
        boolean changed = valueChanged(value, newValue);
        super.setValue(newValue);
        if (changed) {
            store();
        }
    }

    /**
     * Called by the accessor with the stored (or default) value. Informs the listeners but does
     * not write the value back.
     */
    void restoredValue(T storedValue) {
        restoredFrom = PersistenceManagerProvider.manager;
        super.setValue(storedValue);
    }

    /**
     * Reads the stored value once per manager, if a manager is set.
     */
    protected void restore() {
        if (restoredFrom != PersistenceManagerProvider.manager && PersistenceManagerProvider.manager != null) {
            restoredFrom = PersistenceManagerProvider.manager;
            try {
                PersistenceManagerProvider.manager.restoreProperty(this, defaultValue);
            } catch (PersistenceException e) {
                log.fatalException("restore: could not read " + name + ": " + e.getMessage(), e);
            }
        }
    }

    protected void store() {
        if (PersistenceManagerProvider.manager != null) {
            try {
                PersistenceManagerProvider.manager.storeProperty(this);
            } catch (PersistenceException e) {
                log.fatalException("store: could not write " + name + ": " + e.getMessage(), e);
            }
        }
    }
}
