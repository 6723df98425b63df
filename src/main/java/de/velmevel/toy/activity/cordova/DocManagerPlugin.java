/*
 * Exposes document operations to Cordova JavaScript: deleting, opening, reading, creating and
 * saving Doc records, plus reading or closing the hosting WebViewActivity's doc. execute maps each
 * action name to a Runnable and reads that action's arguments from the JSONArray first. It then
 * runs the Runnable on the UI thread, directly when already there. Each Runnable reports through
 * the CallbackContext. Reads turn a Doc into JSON with the codehaus Jackson mapper, and writes
 * parse JSON into a Doc with the fasterxml mapper before storing it through the DocDao from
 * DaoManager.
 */
package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.activity.WebViewActivity;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;

import unnamed.BitmapUtils;
import unnamed.DaoManager;
import unnamed.DocManager;
import unnamed.Logger;

public class DocManagerPlugin extends CordovaPlugin {
	
	protected final Logger logger = Logger.getLogger(getClass());
	
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// Stays null for unknown action names, which makes execute return false.
		Runnable action2 = null;

		if(action.equals("deleteDoc")) {
			// Arguments are read here, before scheduling, so a missing or wrongly typed argument
			// throws JSONException from execute rather than inside the Runnable.
			final Long docId = args.getLong(0);

			action2 = new Runnable() {
				public void run() {
					boolean success = DocManager.getInstance().deleteDoc(docId);
					// The result is sent as the string "true" or "false", not as a boolean.
					callbackContext.success("" + success);
				}
			};
			
		} else if(action.equals("startIntentForDoc")) {
			final Long docId = args.getLong(0);

			action2 = new Runnable() {
				public void run() {
					boolean success = DocManager.getInstance().showDocById(cordova.getActivity(), docId);
					callbackContext.success("" + success);
				}
			};
			
		} else if(action.equals("getMyDocId")) {

			action2 = new Runnable() {
				public void run() {
					// getMyDocId, getMyDoc and finishWebView work only when the host activity is a
					// WebViewActivity. Otherwise they report the error "no WebViewActivity".
					if(!(cordova.getActivity() instanceof WebViewActivity)) {
						if(callbackContext != null) callbackContext.error("no WebViewActivity");
						return;
					}

					WebViewActivity webViewActivity = (WebViewActivity)cordova.getActivity();

					if(webViewActivity.getWebDoc() == null) {
						if(callbackContext != null) callbackContext.error("no doc");
					} else {
						// The id goes back as a string, so id 42 arrives as "42".
						if(callbackContext != null) callbackContext.success("" + webViewActivity.getWebDoc().getId());
					}
				}
			};

		} else if(action.equals("getMyDoc")) {

			action2 = new Runnable() {
				public void run() {
					if(!(cordova.getActivity() instanceof WebViewActivity)) {
						if(callbackContext != null) callbackContext.error("no WebViewActivity");
						return;
					}

					WebViewActivity webViewActivity = (WebViewActivity)cordova.getActivity();

					if(webViewActivity.getWebDoc() == null) {
						if(callbackContext != null) callbackContext.error("no doc");
					} else {
						try {
							ObjectMapper mapper = new ObjectMapper();
							// The Doc is written to a JSON string and then parsed into a
							// JSONObject, so the callback receives an object rather than a string.
							String resultStr = mapper.writeValueAsString(webViewActivity.getWebDoc());

							if(logger.debugOn) logger.debug("resultStr: " + resultStr);

							callbackContext.success(new JSONObject(resultStr));
						} catch(Exception ex) {
							logger.fatalException(action + ": ex: " + ex.getMessage(), logger.debugOn ? ex:null);
							callbackContext.error(ex.getMessage());
						}
					}
				}
			};
			
		} else if(action.equals("finishWebView")) {

			action2 = new Runnable() {
				public void run() {
					if(!(cordova.getActivity() instanceof WebViewActivity)) {
						if(callbackContext != null) callbackContext.error("no WebViewActivity");
						return;
					}

					WebViewActivity webViewActivity = (WebViewActivity)cordova.getActivity();
					// Success is sent before finish, so the JavaScript callback is issued before
					// the activity starts finishing.
					callbackContext.success();

					webViewActivity.finish();
				}
			};
			
		} else if(action.equals("getDoc")) {
			final Long docId = args.getLong(0);

			action2 = new Runnable() {
				public void run() {
					try {
						DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();
						Doc doc = docDao.load(docId);

						if(doc == null) {
							// A missing row is reported as an error that names the requested id.
							callbackContext.error("no doc with id: " + docId);
						} else {
							ObjectMapper mapper = new ObjectMapper();
							String resultStr = mapper.writeValueAsString(doc);

							if(logger.debugOn) logger.debug("resultStr: " + resultStr);

							callbackContext.success(new JSONObject(resultStr));
						}

					} catch(Exception ex) {
						logger.fatalException(action + ": ex: " + ex.getMessage(), logger.debugOn ? ex:null);
						callbackContext.error(ex.getMessage());
					}
				}
			};
			
		} else if(action.equals("saveDoc")) {
			final Long docId = args.getLong(0);
			final JSONObject docObject = args.getJSONObject(1);

			action2 = new Runnable() {
				public void run() {
					try {
						DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();
						// The load only checks that a row with docId exists. The Doc that gets
						// updated is the one built from docObject, so its fields come from the
						// JSON.
						Doc doc = docDao.load(docId);

						if(doc == null) {
							callbackContext.error("no doc with id: " + docId);
						} else {
							com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
							TypeReference<Doc> type = new TypeReference<Doc>() {  };
							doc = mapper.readValue(docObject.toString(), type);

							doc.update();
							callbackContext.success();
						}

					} catch(Exception ex) {
						logger.fatalException(action + ": ex: " + ex.getMessage(), logger.debugOn ? ex:null);
						callbackContext.error(ex.getMessage());
					}                                    			
				}
			};
			
		} else if(action.equals("createDoc")) {
			final JSONObject docObject = args.getJSONObject(0);

			action2 = new Runnable() {
				public void run() {
					DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();

					try {
						// JSONObject.isNull is true both for a missing "id" key and for an
						// explicit null, and either case skips the lookup and inserts a new Doc.
						Long docId = docObject.isNull("id") ? null : Long.valueOf(docObject.getLong("id"));

						Doc doc = docId == null ? null:docDao.load(docId);

						if(doc != null) {
							// An id that is already stored is refused, and the error points the
							// caller to saveDoc.
							callbackContext.error("doc exist with id: " + docId + ". use saveDoc to update");
						} else {
							com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
							TypeReference<Doc> type = new TypeReference<Doc>() {  };
							doc = mapper.readValue(docObject.toString(), type);

							docDao.insertInTx(doc);
							callbackContext.success();
						}
					} catch(Exception ex) {
						logger.fatalException(action + ": ex: " + ex.getMessage(), logger.debugOn ? ex:null);
						callbackContext.error(ex.getMessage());
					}                                    			
				}
			};

		}

		if(action2 == null) return false;
		
		// Runs inline when already on the main thread, and otherwise posts to the activity's UI
		// thread. Either way execute returns true straight away, possibly before the callback
		// fires.
		if(BitmapUtils.isMainThread2())
			action2.run();
		else
			cordova.getActivity().runOnUiThread(action2);
		
		return true;
	}
}
