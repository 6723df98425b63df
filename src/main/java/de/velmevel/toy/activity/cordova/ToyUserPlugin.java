/*
 * Exposes the shared ToyUser instance to JavaScript. The action "get" serializes the user with a
 * Jackson 1 writer that filters every bean through one exclusion set built from User.
 * "refreshFromServer" hands ToyUser a JsonRequestListener that carries the same kind of set.
 * "update" calls update and reports success. execute dispatches these tasks like the other
 * plugins, running them on the main thread directly or posting them to the UI thread.
 */
package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.map.ser.FilterProvider;
import org.codehaus.jackson.map.ser.impl.SimpleBeanPropertyFilter;
import org.codehaus.jackson.map.ser.impl.SimpleFilterProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonRequestListener;
import unnamed.Logger;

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
			runnable = new GetUserJsonTask(this, context, action);
		} else if (action.equals("refreshFromServer")) {
			// getBoolean throws JSONException when the first argument is missing or not a boolean.
			// The exception leaves execute before a task exists.
			final boolean fromServer = args.getBoolean(0);
			runnable = new RefreshFromServerTask(this, fromServer, action, args, context);
		} else if (action.equals("update")) {
			runnable = new UpdateUserTask(this, context);
		} else {
			result = false;
		}

		// runnable stays null only for an unknown action, where result is already false, so both
		// branches simply restate the outcome.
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

	static final class GetUserJsonTask
				implements Runnable
			{
				
				
				
				//============ attribs
				final ToyUserPlugin plugin ;
				
				private final CallbackContext context ;
				
				private final String action ;
				
				//========================== methods


				GetUserJsonTask(ToyUserPlugin plugin, CallbackContext context, String action) {
					this.plugin = plugin;
					this.context = context;
					this.action = action;
				}

				public void run() {
					try {
						// A new mapper is created on every call, so the introspector and filter
						// setup applies only to this serialization.
						final ObjectMapper mapper = new ObjectMapper();
						// Assigns the filter id "propertiesFilter" to every serialized bean class
						// that has none. As a result, the filter registered below also applies to
						// ToyUser and to any nested beans.
						mapper.setAnnotationIntrospector(new DefaultFilterIdIntrospector(this));

						FilterProvider filters;
						// serializeAllExcept drops every property whose name is in the set built
						// from User and writes all the others.
						filters = new SimpleFilterProvider().addFilter("propertiesFilter",
								SimpleBeanPropertyFilter.serializeAllExcept(JsonRequestListener
										.createPropertyFilterSet(User.class)));

						final ObjectWriter writer = mapper.filteredWriter(filters);

						// The JSON text is parsed back into a JSONObject, so Cordova sends
						// JavaScript an object rather than a quoted string.
						String resultStr = writer.writeValueAsString(ToyUser.getI());
						if (plugin.log.debugOn) {
							plugin.log.debug("resultStr: " + resultStr);
						}
						context.success(new JSONObject(resultStr));
					} catch (Exception ex) {
						plugin.log.fatalException(action + ": ex: " + ex.getMessage(), plugin.log.debugOn ? ex : null);
						context.error(ex.getMessage());
					}
				}
			
		}

	/** Falls back to the "propertiesFilter" filter id for classes without one. */
	static final class DefaultFilterIdIntrospector extends JacksonAnnotationIntrospector
		{
			final GetUserJsonTask task;
			
			//========================== methods

			DefaultFilterIdIntrospector(GetUserJsonTask task) {
				this.task = task;
			}

			@Override
			public Object findFilterId(final AnnotatedClass pClass)
			{
				Object result;
				// The annotation lookup runs first, so a class with its own filter annotation
				// keeps its own id.
				result = super.findFilterId(pClass);

				// The fallback id has to equal the one registered in GetUserJsonTask. That way classes
				// without their own filter annotation still get the User exclusion set.
				if (result == null)
				{
					result = "propertiesFilter";

				}
				return result;
			}
		}

	static final class RefreshFromServerTask
				implements Runnable
			{
				
				
				//============ attribs
				final ToyUserPlugin plugin ;
				
				private final CallbackContext context ;
				
				private final String action ;
				
				private final JSONArray args ;
				
				private final boolean fromServer ;
				
				//========================== methods


				RefreshFromServerTask(ToyUserPlugin plugin, boolean fromServer, String action, JSONArray args, CallbackContext context) {
					this.plugin = plugin;
					this.fromServer = fromServer;
					this.action = action;
					this.args = args;
					this.context = context;
				}

				public void run() {
					// The fromServer flag comes from the first JavaScript argument. The listener
					// gets the exclusion set built from User, the same one that "get" uses.
					ToyUser.getI().refreshFromServer(fromServer,
							new UserRequestListener(this, action, args, context, JsonRequestListener
									.createPropertyFilterSet(User.class)));
				}
			}

	/**
	 * Adds only a reference to its task. Reporting the User result to the context is inherited
	 * from JsonRequestListener.
	 */
	static final class UserRequestListener extends JsonRequestListener<User>
					{

						final RefreshFromServerTask task;

						//========================== methods

						/**
						 * @param task
						 * @param action
						 * @param args
						 * @param context
						 * @param properties
						 */
						UserRequestListener(final RefreshFromServerTask task, final String action, final JSONArray args,
						                    final CallbackContext context, final Set<String> properties) {
							super(action, args, context, properties);
							this.task = task;
						}
					}

	static final class UpdateUserTask
				implements Runnable
			{
				
				
				//============ attribs
				final ToyUserPlugin plugin ;
				
				private final CallbackContext context ;
				
				//========================== methods


				UpdateUserTask(ToyUserPlugin plugin, CallbackContext context) {
					this.plugin = plugin;
					this.context = context;
				}

				public void run() {
					// Success is sent as soon as update returns. A null context skips the answer
					// but not the update.
					ToyUser.getI().update();
					if (context != null) {
						context.success();
					}
				}
			}

}
