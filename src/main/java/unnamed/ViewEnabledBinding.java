/*
 * Drives a view's enabled state from one or more properties. A SendButtonEnabler becomes the
 * enabled property and is true only while isEmptyValue finds no value empty. Null, blank strings
 * and false booleans count as empty, and any other type is never empty. dispose unregisters the
 * enabler from its sources before the parent disposes.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class ViewEnabledBinding<PROPERTY_TYPE, V extends View> extends ViewEnableBinder<V> {

	public ViewEnabledBinding(Handler handler, V view, Callback<PROPERTY_TYPE>... properties) {
		super(handler, view, null);
		if(properties == null || properties.length < 1) throw new IllegalArgumentException("need at least one viewEnabledProperty");
		this.enabledProperty = new SendButtonEnabler(this, properties);
		// Must run after enabledProperty is assigned, since the parent constructor received null.
		bindEnabledProperty();
	}

	public boolean isEmptyValue(BoundProperty<PROPERTY_TYPE>  property, PROPERTY_TYPE  value){
		boolean empty = false;
		if(value == null){
			empty = true;
		}else if(value instanceof String){
			String str = (String)value;
			empty = str.trim().equals("");
		}else if(value instanceof Boolean ){
			Boolean val = (Boolean)value;
			empty = val==false;
		}
		return empty;
	}

	@Override
	public void dispose(){
		if(this.enabledProperty instanceof SendButtonEnabler){
			((SendButtonEnabler)this.enabledProperty).unregister();
			((SendButtonEnabler)this.enabledProperty).properties= null;
		}
		super.dispose();
	}

}
