package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Validate text while user is typing
 *
 * @param <VIEW> corresponding view
 */
public class ValidatingTextBinder<VIEW extends EditText> extends TextViewBinding<VIEW> implements TextWatcher {

    protected Validator<String>[] validators;
    private boolean stopOnFirstError;
    protected Callback<Boolean> validProperty;
    private String lastText;

    /**
     * Set's automatically view.getContentDescription()+"_"+view.getId() as key.
     *
     * @param GUI_HANDLER used to execute task on gui thread
     * @param view used to bind
     */
    public ValidatingTextBinder(Handler GUI_HANDLER, VIEW view) {
        // The key is contentDescription + "_" + id: "email" with id 42 gives "email_42", and no
        // description gives "42". The view's current text is the initial value.
        this(GUI_HANDLER, view, new PropertyHolder<String>((view.getContentDescription()!=null ? view.getContentDescription()+"_" : "") + view.getId(),view.getText() + ""));
    }

    /**
     * Creates ValidatingTextBinder who uses "ValidProperty" with value "ture" even if no validators are set!
     * @param GUI_HANDLER used to execute task on gui thread
     * @param view used to bind
     * @param property used to bind
     */
    public ValidatingTextBinder(Handler GUI_HANDLER, VIEW view, Callback<String> property) {
        super(GUI_HANDLER, view, property);
        view.addTextChangedListener(this);
        // validProperty starts true, before any validator has run.
        validProperty = new PropertyHolder<Boolean>(property.getKey()+"_validationValidProperty",true);
    }

    /**
     *
     * @param GUI_HANDLER used to execute task on gui thread
     * @param editText used to bind
     * @param property used to bind
     * @param enabledProperty used to bind for enable state of the view
     */
    public ValidatingTextBinder(Handler GUI_HANDLER, VIEW editText, Callback<String> property, BoundProperty<Boolean> enabledProperty) {
        super(GUI_HANDLER, editText, property,enabledProperty);
        editText.addTextChangedListener(this);
        validProperty = new PropertyHolder<Boolean>(property.getKey()+"_validationValidProperty",true);
    }

    /**
     *
     * @param id resource id of the view
     * @param property used to bind
     * @param enabledProperty used to bind for enable state of the view
     */
    public static <T extends EditText> ValidatingTextBinder<T> create(int id, Callback<String> property, BoundProperty<Boolean> enabledProperty) {

        if(property==null) {
            throw new IllegalStateException("property must not be null");
        }

        try {
            T v = (T) findView(id);
            String text = property.getValue();
            if(text==null) {
                text="";
            }
            if(Logger.isDebugEnabled()) Logger.debugFor(ValidatingTextBinder.class,"create: set view value: "+text);
            v.setText(text);
            return new ValidatingTextBinder<T>(getGuiHandler(), v, property, enabledProperty);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     *
     * @param view is the view for the binder
     */
    public static <T extends EditText> ValidatingTextBinder<T> create(T view) {
        // getHandler returns null while the view is not attached to a window, so the GUI handler
        // is used instead.
        Handler h = view.getHandler();
        if(h==null) {
            h = getGuiHandler();
        }

        return new ValidatingTextBinder<T>(h, view);

    }

    @Override
    public void unregisterListener() {
        super.unregisterListener();
        this.view.removeTextChangedListener(this);
    }

    @Override
    public void dispose(){
        super.dispose();
        validators = null;
        validProperty = null;
        lastText = null;
    }

    /**
     * Overwritten to avoid touching the view when the value does not change.
     *
     * @param value to display
     */
    @Override
    protected void applyValue(String value) {
        String text = this.view.getText().toString();
        if(value==null) {
            value="";
        }
        // A value equal to lastText is the user's own typing coming back and is not written. This
        // keeps the cursor where the user left it.
        if(text!=null && !text.equals(value)  && !value.equals(lastText)) {
            super.applyValue(value);
            // After an external value is set, the cursor moves to the end.
            this.view.setSelection(value.length());
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only valid text reaches the property. Invalid edits leave it at the last valid value.
        boolean valid = validate();
        if (valid) {
            property.setValue(lastText);
        }
    }

    protected boolean validate() {
        String message = null;
        // lastText is updated on every validation, valid or not.
        lastText = this.view.getText().toString();
        if (validators != null) {
            for (Validator<String> validator : validators) {
                if (!validator.validate(lastText)) {
                    String s="";
                    if(message!=null) {
                        s = message + "\n- ";
                        // Failures "A", "B", "C" give "- A\n- B\n- C". A single failure shows "A"
                        // with no dash.
                        if (!s.startsWith("-")) {
                            s = "- " + s;
                        }
                    }
                    message = s +validator.getErrorMessage();
                } else {
                    // In strict mode, failures before the first passing validator are discarded as
                    // well.
                    if(stopOnFirstError) {
                        // a passing validator makes the text valid
                        message = null;
                        break;
                    }
                }
            }
            // A null message clears the error shown on the view.
            this.view.setError(message);
            validProperty.setValue(message==null);
            return message == null;
        } else {
            validProperty.setValue(true);
            return true;
        }
    }

    // returns true when validation passes
    public boolean isValid(){
        return validate();
    }

    public void setValidators(Validator<String>... validators) {
        // Validation runs immediately against the current text.
        this.validators = validators;
        validate();
    }

    public void setStrictValidators(Validator<String>... validators) {
        // Strict mode is never reset, including by later setValidators calls.
        this.stopOnFirstError = true;
        setValidators(validators);
    }

    public Callback<Boolean> getValidProperty() {
        return validProperty;
    }

}
