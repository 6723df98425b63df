/*
 * Binds a CheckBox to a Boolean property in both directions. A click writes the checked state into
 * the property and may show a toast message for that state. applyValue pushes property values into
 * the box, treating null as unchecked. The enabled state also controls whether the box accepts
 * clicks. unregisterListener detaches the click handler, and dispose drops both messages.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

public class CheckBoxBinder extends PropertyViewBinder  implements View.OnClickListener {

    protected static PropertyBroadcaster log = new PropertyBroadcaster(CheckBoxBinder.class);

    protected String uncheckedMessage;
    protected String checkedMessage;

    public CheckBoxBinder(Handler GUI_HANDLER, CheckBox view, Callback<Boolean> property, Callback<Boolean> enabledProperty) {
        this(GUI_HANDLER,view,property,enabledProperty,null,null);
    }


    public CheckBoxBinder(Handler GUI_HANDLER, CheckBox view, Callback<Boolean> property, Callback<Boolean> enabledProperty,String checkedMessage,String uncheckedMessage){
        super(GUI_HANDLER,view,property,enabledProperty);
        view.setOnClickListener(this);
        // The enabled property is required, because applyEnabled unboxes its value for
        // setClickable.
        if (enabledProperty==null) {
            throw new IllegalStateException("viewEnabledProperty must not be null");
        }
        this.uncheckedMessage = uncheckedMessage;
        this.checkedMessage = checkedMessage;
    }

    /**
     * Looks up the view by id. Any failure, including a view that is not a CheckBox, is rethrown
     * as IllegalStateException.
     */
    public static CheckBoxBinder create(int id, Callback<Boolean> property, Callback<Boolean> enabledProperty) {

        try {
            CheckBox v = (CheckBox) findView(id);
            return new CheckBoxBinder(getGuiHandler(), v, property, enabledProperty);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        
    }

    @Override
    public void unregisterListener() {
        super.unregisterListener();
        ((CheckBox) this.view).setOnClickListener(null);
    }

    @Override
    protected void applyValue(Object value) {
        setChecked2((Boolean) value);
    }

    protected void setChecked2(Boolean value) {
        if(value==null){
            ((CheckBox) this.view).setChecked(false);
        } else {
            ((CheckBox) this.view).setChecked(value);
        }
    }

    @Override
    protected void applyEnabled(Boolean value) {
        super.applyEnabled(value);
        ((CheckBox) this.view).setClickable(value);
    }

    @Override
    public void onClick(View view) {
        // Rejects clicks from any view other than the bound one, so a shared listener cannot write
        // foreign state into the property.
        if(this.view!=view){
            throw new IllegalArgumentException("view must be view witch was registered with this databinder");
        }
        boolean checked=((CheckBox) this.view).isChecked();
        // The property is updated before the toast, and a null message for the current state shows
        // nothing.
        property.setValue(checked);
        if(checked) {
            if(checkedMessage!=null) {
                Toast.makeText(view.getContext(), checkedMessage, Toast.LENGTH_LONG).show();
            }
        } else if(uncheckedMessage!=null) {
            Toast.makeText(view.getContext(), uncheckedMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        checkedMessage = null;
        uncheckedMessage = null;
    }
}
