package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * ChangeTracker is a class that tracks changes of properties and holds the already changed properties
 * A ChangeTracker is just a Property<Boolean>. Its value is true while any tracked property differs from its original value.
  */
public class ChangeTracker extends Property<Boolean> implements AppPropertyListener {

    protected Logger logger = Logger.getLogger(this.getClass());
    HashMap<String, Object> originalValues = new HashMap<String, Object>(); // Stores the original values
    final ObservableList<String> changedEvents; // Stores the names of the changed properties
    final ExtendedList<String> propertyNames; // Stores the names of the tracked properties
    final Callback<?>[] trackedProperties; // the variables that needs to be tracked

    public ChangeTracker(Callback<?>... variablesForChangeTracking) {
        // A random suffix gives each tracker its own property name.
        super("PropertyChangeTracker_" + new Random().nextLong(), Boolean.FALSE);
        changedEvents = new ObservableList<String>(name + "_propertyEvents", new ExtendedList<String>(), getMaster());
        propertyNames = new ExtendedList<String>();
        trackedProperties = variablesForChangeTracking;
        if (trackedProperties != null)
            for (Callback<?> rvar : trackedProperties) {
                propertyNames.add(rvar.getPropertyName());
                originalValues.put(rvar.getPropertyName(), rvar.getValue());
                // The original value is captured before binding, so the first event is compared
                // against it.
                rvar.bind(this);
            }
    }

    public void propertyChange(PropertyChangeRecord evt) {
        String propertyName = evt.getPropertyName();
        // Events from properties that are not tracked are ignored.
        if (propertyNames.contains(propertyName)) {

            Object originalValue = originalValues.get(evt.getPropertyName());
            Object newValue = evt.getNewValue();

            // A value equal to the original (null-safe) removes the name. Any other value adds it
            // once, so names never repeat.
            if ((newValue == null && originalValue == null) ||
                    (newValue != null && evt.getNewValue().equals(originalValue))) {
                if (changedEvents.getItems().contains(propertyName))
                    changedEvents.remove(propertyName);
            }
            else {
                if (!changedEvents.getItems().contains(propertyName))
                    changedEvents.add(propertyName);
            }
            // The value stays true while at least one changed name is listed.
            setValue(changedEvents.size() > 0);
            if (logger.debugOn) logger.debug("propertyChange: originalValue: " + originalValue + " newValue: " + newValue + " eventPropertyName: " + propertyName + " changed: " + getValue() + " event: " + evt);
        }
    }

    /**
     * Takes the current values as the original values and clears the changes
     */
    public void reset() {
        // Changes are cleared and originals re-read, so after reset the current values count as
        // unchanged.
        changedEvents.setAll(new ExtendedList<String>());
        originalValues.clear();
        if (trackedProperties != null)
            for (Callback<?> rvar : trackedProperties) {
                originalValues.put(rvar.getPropertyName(), rvar.getValue());
            }
        setValue(false);
    }

    /**
     * reverts all tracked variables to initial values if they have changed
     */
    public void revert() {
        // Originals are written back only when something changed. reset() then takes them as the
        // new originals.
        if (trackedProperties != null && getValue()) {
            for (Callback trackedProperty : trackedProperties) {
                Property.applyValue(trackedProperty, originalValues.get(trackedProperty.getPropertyName()));
            }
        }
        reset();
    }

    public List<String> getChangedPropertyNames() {
        return changedEvents.toList();
    }

    /**
     * Removes the listeners of this tracker.
     */
    public void stopTracking() {
        dispose();
    }

    public void unbindAll() {
        if (trackedProperties != null)
            for (Callback<?> rVar : trackedProperties)
                rVar.unbind(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops receiving events from tracked properties once this object is collected.
        unbindAll();
        super.finalize();
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PropertyChangeTracker [ value=");
        builder.append(value);
        // Changed names are listed only while the value is true.
        if (value != null && value)
            builder.append(", changedPropertyNames=").append(changedEvents.getItems());

        builder.append("]");
        return builder.toString();
    }
}
