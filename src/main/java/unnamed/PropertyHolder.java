package unnamed;

/**
 * A {@link Property} that holds a value for a view or a screen.
 */
public class PropertyHolder<T> extends Property<T> {

    public PropertyHolder(String key, T value, PropertyBroadcaster changeSupport) {
        super(key, value, changeSupport);
    }

    public PropertyHolder(String key, T value) {
        super(key, value);
    }

    public static <T> PropertyHolder<T> create(String key, T value) {
        return new PropertyHolder<T>(key, value);
    }
}
