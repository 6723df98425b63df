package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.User;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.JsonRequestListener;
import unnamed.Logger;
import unnamed.RequestListener2;

/**
 * Cordova bridge to the AbstractRefreshable singleton. Every action is wrapped in a Runnable so
 * the work always runs on the UI thread.
 */
public class RefreshManagerPlugin extends CordovaPlugin {

	//============ attribs
	protected final Logger log = Logger.getLogger(getClass());

	//========================== methods

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext context) throws JSONException {
		boolean result = true;
		Runnable runnable = null;

		if (action.equals("refreshWithBackend")) {
			// getBoolean throws JSONException when the first argument is missing or is not a
			// boolean. The exception leaves execute before any work is queued.
			final boolean withBackend = args.getBoolean(0);
			runnable = new RefreshManagerPlugin$1(this, withBackend, action, args, context);
		} else if (action.equals("refreshIfNeeded")) {
			final boolean ifNeeded = args.getBoolean(0);
			runnable = new RefreshManagerPlugin$2(this, ifNeeded, action, args, context);
		} else if (action.equals("requestRefresh")) {
			runnable = new RefreshManagerPlugin$3(this, context);
		} else if (action.equals("isAutoRefresh")) {
			runnable = new RefreshManagerPlugin$4(this, context);
		} else if (action.equals("isRefreshing")) {
			runnable = new RefreshManagerPlugin$5(this, context);
		} else if (action.equals("reset")) {
			runnable = new RefreshManagerPlugin$6(this, context);
		} else {
			// Returning false makes Cordova report the action as unknown.
			result = false;
		}

		if (runnable != null) {
			// run directly when already on the UI thread
			if (unnamed.BitmapUtils.isMainThread2()) {
				runnable.run();
			} else {
				// When the work is posted, execute returns true before it runs, and the result
				// reaches JavaScript later through the context.
				this.cordova.getActivity().runOnUiThread(runnable);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Returns null when there is no context, so the refresh then runs without a listener. The
	 * property set is rebuilt on every call.
	 */
	protected RequestListener2<GetRefresh> createRequestListener(final String action, final JSONArray args,
			final CallbackContext context) {
		RequestListener2<GetRefresh> result;
		if (context == null) {
			result = null;

		} else {
			final Set<String> properties;
			properties = JsonRequestListener.createPropertyFilterSet(GetRefresh.class, Comment.class, Thought.class,
					User.class, Friendship.class);
			if (log.debugOn) {
				log.debug("createRequestListener: properties: " + properties);
			}
			result = new RefreshManagerPlugin$7(this, action, args, context, properties);
		}
		return result;
	}
	
}
