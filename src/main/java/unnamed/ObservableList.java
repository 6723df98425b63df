package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A property holding a list. Besides the change of the whole list (event name = name) it sends
 * name + "ADDED" and name + "REMOVED" with the added or removed item as new value.
 */
public class ObservableList<T> extends Property<List<T>> implements Iterable<T> {

    public static final String ADDED = "ADDED";
    public static final String REMOVED = "REMOVED";

    public ObservableList(String name, List<T> items, PropertyBroadcaster changeSupport) {
        super(name, items, changeSupport);
    }

    public List<T> getItems() {
        return value;
    }

    public int size() {
        return value == null ? 0 : value.size();
    }

    public void add(T item) {
        value.add(item);
        fireChange(null, item, ADDED);
    }

    public boolean remove(T item) {
        boolean removed = value.remove(item);
        if (removed)
            fireChange(null, item, REMOVED);
        return removed;
    }

    /**
     * Replaces all items; listeners get the removed and added items.
     */
    public void setAll(List<T> items) {
        for (T item : new ArrayList<T>(value)) {
            remove(item);
        }
        for (T item : items) {
            add(item);
        }
    }

    public boolean removeAll(java.util.Collection<?> items) {
        boolean removed = false;
        for (Object item : items) {
            removed |= remove((T) item);
        }
        return removed;
    }

    /**
     * Hands every item to checker until it sets the stop box to true.
     */
    public void visitAll(Checker checker) {
        Box<Boolean> stop = new Box<Boolean>(false);
        for (T item : toList()) {
            checker.check(stop, item);
            if (stop.value)
                break;
        }
    }

    /**
     * A copy of the items.
     */
    public List<T> toList() {
        return new ArrayList<T>(value);
    }

    @Override
    public Iterator<T> iterator() {
        return value.iterator();
    }

    protected void fireChange(Object oldValue, Object newValue, String suffix) {
        if (changeSupport != null)
            changeSupport.firePropertyChange(new PropertyChangeRecord(this, name + suffix, oldValue, newValue));
    }

    @Override
    public void addListener(AppPropertyListener listener) {
        super.addListener(listener);
        changeSupport.addListener(name + ADDED, listener);
        changeSupport.addListener(name + REMOVED, listener);
    }

    @Override
    public void removeListener(AppPropertyListener listener) {
        super.removeListener(listener);
        changeSupport.removeListener(name + ADDED, listener);
        changeSupport.removeListener(name + REMOVED, listener);
    }
}
