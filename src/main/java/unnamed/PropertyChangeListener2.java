package unnamed;

/**
 * Listener that is always held strongly by a {@link PropertyBroadcaster}, so it may be an
 * anonymous class.
 */
public interface PropertyChangeListener2 extends AppPropertyListener {
}
