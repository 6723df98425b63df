package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

/**
 * This binder manages the enable/disable behavior of a view.
 *
 *
 * @param <VIEW_TYPE> Type of the view managed by this binder.
 */
public abstract class ViewEnableBinder<VIEW_TYPE extends View> implements AppPropertyListener {
    protected Logger LOG = Logger.getLogger(this.getClass());

    protected VIEW_TYPE view;
    protected BoundProperty<Boolean> enabledProperty;
    protected Handler guiHandler;

    public ViewEnableBinder(Handler guiHandler, VIEW_TYPE view, BoundProperty<Boolean> enabledProperty) {
        super();
        this.view = view;
        this.enabledProperty = enabledProperty;
        this.guiHandler = guiHandler;

        // Runs inside the constructor before subclass fields are set. This path and its overrides
        // may use only view, enabledProperty and guiHandler.
        bindEnabledProperty();
    }

    /**
     * Bind the {@link #enabledProperty} to this view manager.
     */
    protected void bindEnabledProperty() {
        if (this.enabledProperty != null) {
            this.enabledProperty.getChangeSupport().addListener(this.enabledProperty.getName(), this);

            // update initial state
            updateEnabledState(this.enabledProperty.getValue());
        }
    }

    /**
     * Removes this manager from the listeners of the enabled property.
     */
    public void unregisterListener() {
        if (this.enabledProperty != null) {
            // Removes this binder from the change support without naming the property.
            this.enabledProperty.getChangeSupport().removeListener(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeRecord event) {
        if (this.enabledProperty != null && this.enabledProperty.getName().equals(event.getPropertyName())) {
            updateEnabledState((Boolean) event.getNewValue());
        }
    }

    /**
     * Updates the views state of this view manager at the views rendering thread.
     * @param value {@link Boolean#FALSE} if the view should be disabled, {@link Boolean#TRUE} otherwise.
     */
    protected void updateEnabledState(final Boolean value) {
        if (LOG.debugOn) LOG.debug("updateEnableViewStateInGuiHandler: for view(" + this.view.getClass().getSimpleName() + "): " + Integer.toHexString(this.view.getId()) + " newValue: " + value);

        // Always posted, even from the main thread, so the enabled state changes only after this
        // call returns.
        this.guiHandler.post(new Runnable() {
            @Override
            public void run() {
                applyEnabled(value);
            }
        });
    }

    /**
     * Applies the given value {@link View#setEnabled(boolean)} and {@link View#setFocusable(boolean)}
     * if it is the views representation is a {@link EditText} e.g. Because of the fact that this method
     * will be executed at the rendering thread, you don't need to worry about thread handling.
     *
     * @param value {@link Boolean#FALSE} if the we should unset the enable state, {@link Boolean#TRUE} otherwise
     */
    protected void applyEnabled(Boolean value) {
        // value is unboxed here, so it must not be null.
        this.view.setEnabled(value);

        // Only an EditText also changes focusability, so a disabled text field cannot take focus
        // by touch or keys.
        if (this.view instanceof EditText) {
            this.view.setFocusable(value);
            this.view.setFocusableInTouchMode(value);
        }
    }

    public VIEW_TYPE getView() {
        return view;
    }

    public BoundProperty<Boolean> getEnabledProperty() {
        return enabledProperty;
    }

    /**
     * Removes the property bindings and releases all references.
     */
    public void dispose() {
        unregisterListener();

        // Cleared after unregistering, because unregistering still needs enabledProperty.
        this.view = null;
        this.enabledProperty = null;
        this.guiHandler = null;
    }
}
