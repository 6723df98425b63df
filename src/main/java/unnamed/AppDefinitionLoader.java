/*
 * Fetches an app definition as JSON over HTTP on a background thread and publishes it in the
 * static propertyKeyValues. startUpdate runs loadDefinition on one thread at a time.
 * loadDefinition builds a URL from the stored server prefix and reads the response. It then either
 * handles a server error object, follows a new prefix by loading again, or reports success to the
 * AuthHandler. updateThread works as the busy flag, and clearing it is what lets the next
 * startUpdate run. Network and parse failures reset the prefix to "notset", so the next URL falls
 * back to the default definition URL.
 */
package unnamed;

import de.velmevel.is.ISApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDefinitionLoader {
   
   public final Logger log = Logger.getLogger(getClass());
   
   protected static PropertyBroadcaster events = new PropertyBroadcaster(AppDefinitionLoader.class.getSimpleName());
   /**
    * Null or empty values are stored as the sentinel "notset", which buildUrl treats as having no
    * prefix.
    */
   public static ValueDescriptor<String> serverPrefixUrl = new ValueDescriptor<String>("appServerPrefixUrl", "notset", events) {
      public void setValue(String val) { super.setValue(val == null || "".equals(val) ? "notset" : val); };
   };
   /**
    * Holds the whole response JSON after a successful load, and null before that.
    */
   public static Property<JSONObject> propertyKeyValues 	= new Property<JSONObject>("PROPERTY_KEY_VALUES", null);
   
   protected String appName;
   protected JSONObject errorObject;
   /**
    * Non-null while a load runs or a retry dialog waits. It is volatile because the loader thread
    * and the dialog callback both clear it.
    */
   protected volatile Thread updateThread;
   protected AuthHandler callback;

   protected AppDefinitionLoader(final String name, AuthHandler callback) throws PersistenceException {
      this.appName = name;
      this.callback = callback;
      PersistenceManagerProvider.getManager().restoreProperty(serverPrefixUrl, "notset");
   }

   public static AppDefinitionLoader create(final String name, AuthHandler callback) throws PersistenceException {
      AppDefinitionLoader res = new AppDefinitionLoader(name, callback);
      return res;
   }

   /**
    * Returns false and starts nothing while updateThread is set; otherwise it starts a loader
    * thread and returns true. It is synchronized so two callers cannot both see null. The result
    * says only that a load began, not that it succeeded.
    */
   public synchronized boolean startUpdate() {
      boolean res;
      if (updateThread != null) {
         if (log.debugOn) {
            log.debug("updload: updateThread is currently running -> not starting new request");
         }
         res = false;
      }
      else {
         updateThread = new Thread() {
            @Override
            public void run() {
               super.run();
               errorObject = null;
               boolean success = loadDefinition();
               if (log.debugOn) {
                  log.debug("updload: updateThread result: " + success);
               }
            }
         };
         updateThread.start();
         res = true;
      }
      return res;
   }

   /**
    * Returns true on success and when the server sent an "error" object, and false on network or
    * parse failure. A response carrying appServerPrefixUrl stores that prefix and recurses. For
    * example, the first request goes to the default URL, and the second goes to
    * prefix/appName/serial, plus the token if one is set.
    */
   protected boolean loadDefinition() {
      boolean res = false;
      String url = buildUrl();
      if (log.debugOn) {
         log.debug("_update: from url: " + url);
      }
      try {
         URL urlObj = new URL(url);
         HttpURLConnection httpCon = (HttpURLConnection) urlObj.openConnection();
         httpCon.setUseCaches(false);
         // Connecting may take up to 3 s and reading up to 50 s.
         httpCon.setConnectTimeout(3000);
         httpCon.setReadTimeout(50000);
         httpCon.connect();

         String responseJsonStr = readResponse(httpCon);

         if (log.debugOn) {
            log.debug("_update: responseJsonStr: " + responseJsonStr);
         }
         JSONObject responseJson = new JSONObject(responseJsonStr);
         // A server error ends the load here; handleServerError has already dealt with it,
         // including any dialog.
         if (handleServerError(responseJson)) {
            return true;
         }
         if (responseJson.has("appServerPrefixUrl")) {
            String preUrl = responseJson.getString("appServerPrefixUrl");
            serverPrefixUrl.setValue(preUrl);
            if (log.debugOn) {
               log.debug("_update: got preUrl: " + preUrl + " from url: " + url);
            }
            return loadDefinition();
         }
         // During loadOK, propertyKeyValues still holds the previous value. updateThread is
         // cleared only after publishing.
         callback.loadOK(this);
         propertyKeyValues.setValue(responseJson);
         updateThread = null;
         res = true;
      }
      catch (IOException e) {
         if (log.debugOn) {
            log.debugException("_update: Could not get app defintion from url: " + url, e);
         }
         handleError(e);
      }
      catch (JSONException e) {
         if (log.debugOn) {
            log.debugException("_update: Could not read app defintion result from url: " + url, e);
         }
         handleError(e);
      }
      catch (Exception e) {
         if (log.debugOn) {
            log.debugException("_update: Could not get app defintion from url: " + url, e);
         }
         handleError(e);
      }
      return res;
   }

   /**
    * Resets the prefix and asks the callback whether to show a retry dialog. If the callback
    * declines or the dialog cannot be shown, updateThread is cleared. While the dialog is up,
    * updateThread stays set and blocks startUpdate until the positive button is pressed.
    */
   protected void handleError(Exception e) {

      serverPrefixUrl.setValue("notset");
      boolean handleError = callback.shouldHandleLoadErrorNetwork(this, e.getLocalizedMessage());
      if (!handleError) {
         updateThread = null;
      }
      else {

         try {

            String errorMessage = e.getLocalizedMessage();
            String caption = "Verbindung zu " + appName + " nicht m\ufffdglich";
            MessageDialogListener listener = new MessageDialogListener() {
               public void onShown(Object d) {
               }
               public boolean isCancelable() {
                  return false;
               }
               public String getPositiveText() {
                  return "wiederholen";
               }
               // Must clear updateThread first; otherwise startUpdate would see it set and refuse.
               public void onPositiveClick() {
                  updateThread = null;
                  startUpdate();
               }
               public String getNegativeText() {
                  return null;
               }
               public void onNegativeClick() {
               }
            };
            DialogHelper.getInstance().showDialog(caption, errorMessage, listener);

         }
         catch (NotificationException e1) {
            updateThread = null;
            if (log.debugOn) {
               log.debugException("handleError: ", e1);
            }
         }
      }
   }

   /**
    * Returns true whenever the response has an "error" key, even if reading it then fails. If the
    * callback agrees, a non-cancelable dialog offers to pass the message to unregisterDevice.
    */
   protected boolean handleServerError(JSONObject responseJson) {
      boolean res = false;

      try {
         if (responseJson.has("error")) {
            res = true;
            errorObject = responseJson.getJSONObject("error");
            final String message = errorObject.getString("message");
            updateThread = null;
            if (callback.shouldHandleLoadErrorAccount(this, message)) {
               try {
                  String caption = "Fehler: Mit Ihrem Account";
                  MessageDialogListener listener = new MessageDialogListener() {
                     public void onShown(Object d) {
                     }
                     public boolean isCancelable() {
                        return false;
                     }
                     public String getPositiveText() {
                        return "Neu registrieren";
                     }
                     public void onPositiveClick() {
                        callback.unregisterDevice(AppDefinitionLoader.this, message);
                     }
                     public String getNegativeText() {
                        return null;
                     }
                     public void onNegativeClick() {
                     }
                  };
                  DialogHelper.getInstance().showDialog(caption, message, listener);
               }
               catch (NotificationException e1) {
                  e1.printStackTrace();
               }
            }
         }
      }
      catch (JSONException e1) {
         e1.printStackTrace();
      }
      return res;
   }

   /**
    * Reads the whole body as a string. Codes of 400 or above, or negative codes (-1 means no valid
    * code), read the error stream and always end in an IOException carrying the extracted status
    * text.
    */
   protected String readResponse(HttpURLConnection httpCon) throws IOException {
      int responseCode = httpCon.getResponseCode();

      final boolean errorMode = responseCode >= 400 || responseCode < 0;

      // Content-Length sizes the read buffer, with 10 KiB used when the length is unknown. The
      // buffer limits each read, not the total size.
      int len = httpCon.getContentLength();
      if (len < 0) {
         len = 10 * 1024;
      }
      byte[] buffer = new byte[len];
      InputStream inputStream;
      if (errorMode) {
         inputStream = httpCon.getErrorStream();
      }
      else {
         inputStream = httpCon.getInputStream();
      }
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      try {
         while (true) {
            int readBytes = inputStream.read(buffer);
            if (readBytes == -1) {
               break;
            }
            content.write(buffer, 0, readBytes);
         }
      }
      finally {
         inputStream.close();
      }
      String responseJsonStr = content.toString();
      if (errorMode) {
         String begin = "HTTP Status";
         int beginIdx = responseJsonStr.indexOf(begin);
         String end = "</h1>";
         if (beginIdx != -1) {
            // Skips "HTTP " so that "<h1>HTTP Status 404 - x</h1>" yields "Status 404 - x".
            beginIdx += "HTTP ".length();
         }
         int endIdx = responseJsonStr.indexOf(end, beginIdx);
         if (beginIdx != -1 && endIdx != -1) {
            responseJsonStr = responseJsonStr.substring(beginIdx, endIdx);
         }
         else {
            if (responseJsonStr == null || responseJsonStr.equals("")) {
               responseJsonStr = "Portal response faild responseCode: " + responseCode;
            }
         }
         throw new IOException(responseJsonStr);
      }
      return responseJsonStr;
   }

   /**
    * With no prefix, the default URL from metadata is joined directly with appName,
    * "/ANDROID/server.php?sn=" and the serial. With a prefix, the parts are joined with slashes;
    * e.g. prefix P, app A, serial S, token T gives "P/A/S/T".
    */
   protected String buildUrl() {
      String url;
      final String serverPrefix = serverPrefixUrl.getValue();
      if ("notset".equals(serverPrefix)) {
         String format = "%s%s%s%s";
         url = String.format(format, ISApplication.getMetaDataString("APP_DEFINITION_URL", "http://portal.example/files/projekts/"), appName, "/ANDROID/server.php?sn=", ISApplication.getSerialNumber());
      }
      else {
         if (callback.isUserAuthTokenSet()) {
            String format = "%s/%s/%s/%s";
            url = String.format(format, serverPrefix, appName, ISApplication.getSerialNumber(), callback.getUserAuthToken());
         }
         else {
            String format = "%s/%s/%s";
            url = String.format(format, serverPrefix, appName, ISApplication.getSerialNumber());
         }
      }
      return url;
   }
}
