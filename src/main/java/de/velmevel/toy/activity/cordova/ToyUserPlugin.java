package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.Logger;

/**
 * Exposes the ToyUser singleton to JavaScript: read it as JSON, refresh it from the server, or
 * update it.
 */
public class ToyUserPlugin extends CordovaPlugin {
	//============ attribs
	protected final Logger log = Logger.getLogger(getClass());

	//========================== methods

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext context)
			throws JSONException {
		boolean result = true;
		Runnable runnable = null;

		if (action.equals("get")) {
			runnable = new ToyUserPlugin$1(this, context, action);
		} else if (action.equals("refreshFromServer")) {
			// Throws JSONException out of execute when the first argument is missing or is not a
			// boolean.
			final boolean fromServer = args.getBoolean(0);
			runnable = new ToyUserPlugin$2(this, fromServer, action, args, context);
		} else if (action.equals("update")) {
			runnable = new ToyUserPlugin$3(this, context);
		} else {
			result = false;
		}

		// An unknown action leaves runnable null, so false is returned and Cordova reports the
		// action as invalid.
		if (runnable == null) {
			result = false;
		} else {
			// run directly when already on the UI thread
			if (unnamed.BitmapUtils.isMainThread2()) {
				runnable.run();
			} else {
				this.cordova.getActivity().runOnUiThread(runnable);
			}
			result = true;
		}
		return result;
	}

}
