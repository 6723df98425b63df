/*
 * Binds a String property to a TextView's text, showing null as an empty string. The create
 * helpers first set the view's text from the property, then build the binding with the GUI
 * handler. create wraps the view's current text in a new property named "view_" plus the view id.
 */
package unnamed;

import android.os.Handler;
import android.widget.TextView;

public class TextViewBinding<VIEW extends TextView> extends PropertyViewBinder<VIEW, String> {
	public TextViewBinding(Handler handler, VIEW view, Callback<String> property) {
		super(handler, view, property);
	}

	public TextViewBinding(Handler handler, VIEW view, Callback<String> property, BoundProperty<Boolean> enabledProperty) {
		super(handler, view, property, enabledProperty);
	}

	@Override
	protected void applyValue(String value){
		if(LOG.debugOn)LOG.debug("newValue: " + value );
		if(value == null) value = "";
		((TextView)view).setText(value);
	}


	public static <T extends TextView> TextViewBinding<T> createWithProperty(T view, Callback<String> property){
		try {
			String viewValue = property.getValue();
			viewValue = viewValue == null ? "" : viewValue;

			if(Logger.isDebugEnabled()) Logger.debugFormatFor(TextViewBinding.class, "create: set view value: %s", viewValue);
			view.setText(viewValue);

			return new TextViewBinding<T>(getGuiHandler(), view, property);
		}catch (Exception e){
			// Any failure, including a null view or property, is rethrown as IllegalStateException
			// with the same message.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static <T extends TextView> TextViewBinding<T> create(T view){
		try {
			return createWithProperty(view, new Property<String>("view_" + view.getId(), "" + view.getText() ));
		}catch (Exception e){
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
