/*
 * Holds a manager's registered widgets as weak references in an observable list that reports to
 * the manager's event bus, plus a separate list of widgets held directly.
 */
package unnamed;

import java.lang.ref.WeakReference;

class WidgetRegistry {
    final ObservableList<WeakReference<Widget>> widgetRefs;
    final ExtendedList<Widget> pendingRemovals;
    final HtmlUIManager owner;

    WidgetRegistry(HtmlUIManager owner) {
        this.owner = owner;
        // owner.eventBus is read here, so the manager's event bus must exist before the registry
        // is built; HtmlUIManager creates it in a field initialiser.
        widgetRefs = new ObservableList<WeakReference<Widget>>("properties", new ExtendedList<WeakReference<Widget>>(), owner.eventBus);
        pendingRemovals = new ExtendedList<Widget>();
    }
}
