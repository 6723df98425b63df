/*
 * Enables a view only while every bound string property is non-blank. The override adds its own
 * null and whitespace check to the base emptiness test.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class StringViewEnabledBinding<V extends View> extends ViewEnabledBinding<String, V> {

	public StringViewEnabledBinding(Handler handler, V view, Callback<String>... viewEnabledProperty) {
		super(handler, view, viewEnabledProperty);
	}


	@Override
	public boolean isEmptyValue(BoundProperty<String>  property, String  value){
		return super.isEmptyValue(property, value) || value == null || value.trim().equals("");
		}
	}
