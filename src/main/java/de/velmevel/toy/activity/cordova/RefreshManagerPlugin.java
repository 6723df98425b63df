/*
 * Gives the Cordova JavaScript side control over the shared AbstractRefreshable instance. execute
 * maps each action name to a small Runnable task. The task runs at once when the caller is already
 * on the main thread, and otherwise is posted to the activity's UI thread, so execute can return
 * before the task has run. The two actions that start a refresh hand the singleton a listener
 * built by createRequestListener, which carries the callback context and a property filter set.
 * The state queries answer with the strings "true" or "false".
 */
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

import unnamed.AbstractRefreshable;
import unnamed.JsonRequestListener;
import unnamed.Logger;
import unnamed.RequestListener2;

public class RefreshManagerPlugin extends CordovaPlugin {

	//============ attribs
	protected final Logger log = Logger.getLogger(getClass());

	//========================== methods

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext context) throws JSONException {
		// Starts true, is set false for an unknown action, and is set true again whenever a task
		// exists, so execute returns false only for an unrecognized action name.
		boolean result = true;
		Runnable runnable = null;

		if (action.equals("refreshWithBackend")) {
			// getBoolean throws JSONException when the first argument is missing or not a boolean.
			// The exception leaves execute through its throws clause before any task is built.
			final boolean withBackend = args.getBoolean(0);
			runnable = new RefreshWithBackendTask(this, withBackend, action, args, context);
		} else if (action.equals("refreshIfNeeded")) {
			final boolean ifNeeded = args.getBoolean(0);
			runnable = new RefreshIfNeededTask(this, ifNeeded, action, args, context);
		} else if (action.equals("requestRefresh")) {
			// The action "requestRefresh" resets refresh state through resetRefresh. Starting a
			// refresh is reached through "refreshWithBackend" instead.
			runnable = new ResetRefreshTask(this, context);
		} else if (action.equals("isAutoRefresh")) {
			runnable = new IsAutoRefreshTask(this, context);
		} else if (action.equals("isRefreshing")) {
			runnable = new IsRefreshingTask(this, context);
		} else if (action.equals("reset")) {
			// The action "reset" cancels a running refresh rather than resetting it.
			runnable = new CancelRefreshTask(this, context);
		} else {
			result = false;
		}

		if (runnable != null) {
			// run directly when already on the UI thread
			if (unnamed.BitmapUtils.isMainThread2()) {
				runnable.run();
			} else {
				// When the task is posted, the callback is answered later from the UI thread and
				// not before execute returns.
				this.cordova.getActivity().runOnUiThread(runnable);
			}
			result = true;
		}
		return result;
	}

	protected RequestListener2<GetRefresh> createRequestListener(final String action, final JSONArray args,
			final CallbackContext context) {
		RequestListener2<GetRefresh> result;
		// With no callback context there is nothing to report to, so a null listener is passed on
		// to requestRefresh or tryRefresh.
		if (context == null) {
			result = null;

		} else {
			final Set<String> properties;
			// The set is built anew on every call from GetRefresh and the four domain classes.
			// ToyUserPlugin uses the same helper for the names its Jackson filter leaves out of
			// the output.
			properties = JsonRequestListener.createPropertyFilterSet(GetRefresh.class, Comment.class, Thought.class,
					User.class, Friendship.class);
			if (log.debugOn) {
				log.debug("createRequestListener: properties: " + properties);
			}
			result = new RefreshRequestListener(this, action, args, context, properties);
		}
		return result;
	}
	
	/**
	 * Keeps action, args and context so that the listener is created only when the task runs, on
	 * the thread that runs it.
	 */
	static final class RefreshWithBackendTask
		implements Runnable
	{
		
		final RefreshManagerPlugin plugin ;
		
		private final boolean withBackend ;
		
		private final String action ;
		
		private final CallbackContext context ;
		
		private final JSONArray args ;
		
	//========================== methods

		RefreshWithBackendTask(RefreshManagerPlugin plugin, boolean withBackend, String action, JSONArray args, CallbackContext context) {
			this.plugin = plugin;
			this.withBackend = withBackend;
			this.action = action;
			this.args = args;
			this.context = context;
		}

		
		
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The withBackend flag comes straight from the first JavaScript argument.
			AbstractRefreshable.getInstance().requestRefresh(withBackend, plugin.createRequestListener(action, args, context));
		}


	}

	static final class RefreshIfNeededTask
			implements Runnable
		{
		
		final RefreshManagerPlugin plugin ;
		
		private final boolean ifNeeded ;
		
		private final String action ;
		
		private final JSONArray args ;
		
		private final CallbackContext context ;
		
		//========================== methods



		RefreshIfNeededTask(RefreshManagerPlugin plugin, boolean ifNeeded, String action, JSONArray args, CallbackContext context) {
			this.plugin = plugin;
			this.ifNeeded = ifNeeded;
			this.action = action;
			this.args = args;
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// tryRefresh gets the ifNeeded flag from the first argument, together with the same
			// kind of listener that refreshWithBackend uses.
			AbstractRefreshable.getInstance().tryRefresh(ifNeeded, plugin.createRequestListener(action,
			                                                                             args,
			                                                                             context));
		}
	}

	static final class ResetRefreshTask
			implements Runnable
		{
		
		final RefreshManagerPlugin plugin ;
		
		private final CallbackContext context ;
		
		//========================== methods



		ResetRefreshTask(RefreshManagerPlugin plugin, CallbackContext context) {
			this.plugin = plugin;
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			AbstractRefreshable.getInstance().resetRefresh();
			// Unlike the query tasks, this one checks context for null before answering. The reset
			// itself happens either way.
			if (context != null) {
				context.success();
			}
		}
	}

	static final class IsAutoRefreshTask
		implements Runnable
	{
		
		final RefreshManagerPlugin plugin ;
		
		private final CallbackContext context ;
		
		//========================== methods

		IsAutoRefreshTask(RefreshManagerPlugin plugin, CallbackContext context) {
			this.plugin = plugin;
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The boolean result of canRefresh is concatenated into the string "true" or "false",
			// because the callback receives a string. The context is used without a null check.
			context.success("" + AbstractRefreshable.getInstance().canRefresh());
		}
	}

	static final class IsRefreshingTask
		implements Runnable
	{
		final RefreshManagerPlugin plugin ;
		
		private final CallbackContext context ;
		
		//========================== methods

		IsRefreshingTask(RefreshManagerPlugin plugin, CallbackContext context) {
			this.plugin = plugin;
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Answers the same way as IsAutoRefreshTask, with isRefreshing turned into "true" or
			// "false".
			context.success("" + AbstractRefreshable.getInstance().isRefreshing());
		}
	}

	static final class CancelRefreshTask
		implements Runnable
	{
		final RefreshManagerPlugin plugin ;
		
		private final CallbackContext context ;
		
		//========================== methods

		CancelRefreshTask(RefreshManagerPlugin plugin, CallbackContext context) {
			this.plugin = plugin;
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Success is sent as soon as cancelRefresh returns. The task does not wait for any
			// later refresh outcome.
			AbstractRefreshable.getInstance().cancelRefresh();
			if (context != null) {
				context.success();
			}
		}
	}

	/**
	 * Adds only a reference to the plugin. Reporting the GetRefresh result to the context is
	 * inherited from JsonRequestListener.
	 */
	static final class RefreshRequestListener extends JsonRequestListener<GetRefresh>
	{

		final RefreshManagerPlugin plugin;

		//========================== methods

		/**
		 * @param plugin
		 * @param action
		 * @param args
		 * @param context
		 * @param properties
		 */
		RefreshRequestListener(RefreshManagerPlugin plugin, String action, JSONArray args, CallbackContext context, Set<String> properties) {
			super(action, args, context, properties);
			this.plugin = plugin;
		}
	}

}
