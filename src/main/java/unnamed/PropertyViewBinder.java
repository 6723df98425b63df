package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.velmevel.is.facility.AAndroidResManager;

/**
 * Base class for all view managers. It connects a given {@link Callback} to the representing view.
 *
 * @param <PROPERTY_TYPE> type of the managed {@link Callback}
 */
public abstract class PropertyViewBinder<V extends View, PROPERTY_TYPE> extends ViewEnableBinder<V>  implements RequestListenerSet {

    protected Callback<PROPERTY_TYPE> property;

    /**
     * Creates a new {@link PropertyViewBinder}
     * @param guiHandler The handler which runs on the rendering thread.
     * @param view the view which represents this control (e.g. a TextView or an EditText).
     * @param property the {@link Callback} which holds the value of the view e.g. a text property is represented in a TextView.
     */
    public PropertyViewBinder(Handler guiHandler, V view, Callback<PROPERTY_TYPE> property) {
        this(guiHandler, view, property, null);
    }

    /**
     * Creates a new {@link PropertyViewBinder}
     * @param guiHandler The handler which runs on the rendering thread
     * @param view the view which represents this control (e.g. a TextView or an EditText).
     * @param property the {@link Callback} which holds the value of the view e.g. a text property is represented in a TextView
     */
    public PropertyViewBinder(Handler guiHandler, V view, Callback<PROPERTY_TYPE> property, BoundProperty<Boolean> enabledProperty) {
        // The super constructor may already post enabled-state updates. The null checks run only
        // after it, and bindProperty then pushes the current value at once.
        super(guiHandler, view, enabledProperty);

        this.property = property;
        if (this.view == null) throw new IllegalStateException("view must not be null");
        if (this.property == null) throw new IllegalStateException("property must not be null");
        if (this.property.getName() == null) throw new IllegalStateException("propertyname must not be null");
        if (this.guiHandler == null) throw new IllegalStateException("guiHandler must not be null");

        bindProperty();
    }

    /**
     * Binds the currently set property to this view.
     */
    protected void bindProperty() {
        if (this.property == null) throw new IllegalStateException("property must not be null");

        try {
            // Listens only for this property's name; other names are passed on to ViewEnableBinder
            // in propertyChange. A failed registration is logged, not thrown, and the view still
            // gets the current value.
            this.property.getChangeSupport().addListener(this.property.getName(), this);
        } catch (Exception ex) {
            LOG.fatalException("AWidgetDatabinder: Could not addPropertyChangeListener for property: " + this.property,
                    LOG.debugOn ? ex : null);
        }

        updateView(property.getValue());
    }

    /**
     * Unbinds the currently set property from this view.
     */
    public void unbindProperty() {
        if(this.property == null) return;

        this.property.getChangeSupport().removeListener(this.property.getName(), this);
    }

    /**
     * Releases all current resources held by this binder.
     */
    @Override
    public void unregisterListener() {
        unbindProperty();

        super.unregisterListener();
    }

    @Override
    public void propertyChange(PropertyChangeRecord event) {
        if (this.property.getName().equals(event.getPropertyName()))
            try {
                // This reads the property's current value, not the event's new value.
                updateView(property.getValue());
            } catch (ClassCastException ex) {
                LOG.fatalException("propertyChange: Could not update view (" + this.view + ") for property: " + this.property.getName()
                        + " with propertyChangeEvent: " + event, ex);
            }
        else
            super.propertyChange(event);
    }

    /**
     * Updates the set view on its own rendering thread with the given value.
     * @param newValue the value which should be displayed on this view.
     */
    protected void updateView(final PROPERTY_TYPE newValue) {
        if (LOG.debugOn) LOG.debug("updateViewInGuiHandler: for property " + (this.property == null ? null : this.property.getName()) + " and view: " + Integer.toHexString(this.view.getId()) + " newValue: " + newValue);

        // On the main thread the value is applied at once. From other threads it is posted, and
        // the task applies it only if the property still holds an equal value, so a value
        // overtaken by a later change is dropped. A null value is applied this way only when no
        // property is bound.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            applyValue(newValue);
        } else {
            this.guiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(property == null ? newValue == null : (property.getValue() != null && property.getValue().equals(newValue))) {
                        applyValue(newValue);
                    }
                }
            });
        }
    }

    /**
     * Applies the given value onto the view. This method must run on the views rendering thread.
     * @param value the value which should be set onto the view.
     */
    protected abstract void applyValue(PROPERTY_TYPE value);

    /**
     * Gets the currently bound property.
     */
    public Callback<PROPERTY_TYPE> getProperty() {
        return property;
    }

    /**
     * Sets a different data source which should be represented in the view.
     * @param property the data source for this view.
     */
    public void setProperty(Callback<PROPERTY_TYPE> property) {
        // For the same instance there is nothing to rebind and the view is not updated.
        if (property != this.property) {
            unbindProperty();
            this.property = property;

            // if a new property is set update the view
            if (property != null) {
                bindProperty();
            } else {
                // Clears the view when no property is bound.
                updateView(null);
            }
        }
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails at the caller, not inside the try.
     * An unknown id returns null.
     */
    public static <VIEW> VIEW findView(final int viewId) {
        Activity currentActivity = AAndroidResManager.getI().getCurrentActivity();
        if (currentActivity == null) {
            throw new IllegalStateException("AAndroidResManager.getI().getCurrentActivity() must bnot be null");
        }
        try {
            return (VIEW) currentActivity.findViewById(viewId);
        } catch (Exception ex) {
            throw new IllegalStateException("view not found with id: " + viewId, ex);
        }
    }

    public static Handler getGuiHandler() {
        Activity currentActivity = AAndroidResManager.getI().getCurrentActivity();
        if (currentActivity == null) {
            throw new IllegalStateException("AAndroidResManager.getI().getCurrentActivity() must not be null");
        }
        try {
            // The current activity must have a public no-argument getGuiHandler method, which is
            // looked up by reflection.
            return (Handler) currentActivity.getClass().getMethod("getGuiHandler").invoke(currentActivity);
        } catch (Exception ex) {
            throw new IllegalStateException("view not found in currentActivity: " + currentActivity, ex);
        }
    }

    /**
     * Destroys this view manager and leaves view, {@link Callback} untouched.
     */
    @Override
    public void dispose() {
        // Unbind before clearing property, because unbinding needs its name.
        unbindProperty();

        this.property = null;
        super.dispose();
    }
}
