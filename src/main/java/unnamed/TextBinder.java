/*
 * Binds an EditText to a String property on top of ValidatingTextBinder, keeping a defaultText and
 * adding a create factory that finds the view by id and fills it from the property before binding.
 */
package unnamed;

import android.os.Handler;
import android.widget.EditText;

public class TextBinder<VIEW extends EditText> extends ValidatingTextBinder<VIEW> {

    /**
     * Null unless supplied to the constructor or to setDefaultText.
     */
    protected String defaultText=null;

    public TextBinder(Handler GUI_HANDLER, VIEW view, Callback<String> property, Callback<Boolean> enabledProperty, String defaultText) {
        super(GUI_HANDLER, view, property, enabledProperty);
        this.defaultText = defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * The property must be non-null, and a null value is shown as an empty string. Any failure,
     * including a view of the wrong type, is rethrown as IllegalStateException.
     */
    public static <T extends EditText> TextBinder<T> create(int id, Callback<String> property, Callback<Boolean> enabledProperty, String defaultText) {

        if(property==null) {
            throw new IllegalStateException("property must not be null");
        }

        try {
            T v = (T) findView(id);
            String text = property.getValue();
            if(text==null) {
                text="";
            }
            if(Logger.isDebugEnabled()) Logger.debugFor(TextBinder.class,"create: set view value: "+text);
            v.setText(text);
            return new TextBinder<T>(getGuiHandler(), v, property, enabledProperty, defaultText);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Overwritten to avoid touching the view when the value does not change.
     *
     * @param value to display
     */
    @Override
    protected void applyValue(String value) {
        // value must be non-null because equals is called on it. When the view already shows the
        // text, the update is skipped so the cursor and text watchers are left alone.
        if(!(value.equals(this.view.getText().toString())))
            super.applyValue(value);
    }

}
