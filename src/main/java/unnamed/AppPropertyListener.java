/*
 * Callback for property changes, delivered as PropertyChangeRecord objects by ListenerWrapper.
 */
package unnamed;

public interface AppPropertyListener {
   void propertyChange(PropertyChangeRecord event);
}
