package unnamed;

/**
 * A {@link Property} whose changes are observed (e.g. by a dao for changed columns).
 */
public class ObservableProperty<T> extends Property<T> {

    public ObservableProperty(String name, T value, PropertyBroadcaster changeSupport) {
        super(name, value, changeSupport);
    }
}
