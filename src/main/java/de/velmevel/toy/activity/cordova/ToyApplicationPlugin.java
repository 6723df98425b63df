/*
 * Lets JavaScript read device and application data and trigger a few application actions. It calls
 * ToyApplication's static accessors and its getI() instance, and reaches DaoManager to delete the
 * database. execute uses the same dispatch as the other plugins: it picks one task per action
 * name, runs it on the main thread, and posts it to the UI thread when the caller is elsewhere.
 * Most tasks answer with a single string value. Unregistering the device answers with a bare
 * success. Deleting the database reports a DatabaseException through the error callback.
 */
package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import unnamed.DaoManager;
import unnamed.DatabaseException;
import unnamed.Logger;

public class ToyApplicationPlugin extends CordovaPlugin {

  //============ attribs
  protected final Logger log = Logger.getLogger(getClass());
  
  //========================== methods

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext context)
  {
    // No action here reads args, so execute declares no JSONException.
    boolean result = true;
    Runnable runnable = null;
    
    // Action names are compared with equals, so case matters. Any name not listed yields false.
    if (action.equals("unregisterDevice")) {
      runnable = new UnregisterDeviceTask(this, context);
      
    } else if (action.equals("getSerialNumber")) {
      runnable = new GetSerialNumberTask(this, context);
    } else if (action.equals("getDeviceModel")) {
      runnable = new GetDeviceModelTask(this, context);
    } else if (action.equals("getSettingsPushRegistrationId")) {
      runnable = new GetPushRegistrationIdTask(this, context);
      
    } else if (action.equals("getUserAuthToken")) {
      runnable = new GetUserAuthTokenTask(this, context);
    } else if (action.equals("isUserAuthTokenSet")) {
      runnable = new IsUserAuthTokenSetTask(this, context);
    } else if (action.equals("getPortalBaseUrl")) {
      runnable = new GetPortalBaseUrlTask(this, context);
    } else if (action.equals("getAppVersion")) {
      runnable = new GetAppVersionTask(this, context);
      
    } else if (action.equals("DaoManagerImpl$deleteDB")) {
      runnable = new DeleteDbTask(this, context, action);
      
    } else {
      result = false;
    }
    
    if (runnable != null) {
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
  
  static final class UnregisterDeviceTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        UnregisterDeviceTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          // Both arguments are passed as null. Success is sent once the call returns, and the task
          // waits for nothing more.
          ToyApplication.getI().unregisterDevice(null,null);
          // A null context is tolerated here, whereas the value-returning tasks below call context
          // directly.
          if (context != null) context.success();
        }
      }

  static final class GetSerialNumberTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetSerialNumberTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          // Reads a static accessor, while the auth token and portal URL come from the getI()
          // instance.
          context.success(ToyApplication.getSerialNumber());
        }
      }

  static final class GetDeviceModelTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetDeviceModelTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          context.success(ToyApplication.getDeviceModel());
        }
      }

  static final class GetPushRegistrationIdTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetPushRegistrationIdTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          // getValue is cast to String, so a stored value of another type makes run throw
          // ClassCastException before any answer is sent.
          context.success((String) ToyApplication.getSettingsPushRegistrationId().getValue());
        }
      }

  static final class GetUserAuthTokenTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetUserAuthTokenTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          context.success(ToyApplication.getI().getUserAuthToken());
        }
      }

  static final class IsUserAuthTokenSetTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        IsUserAuthTokenSetTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          // Concatenating the boolean gives "true" or "false" as the answer.
          context.success("" + ToyApplication.getI().isUserAuthTokenSet());
        }
      }

  static final class GetPortalBaseUrlTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetPortalBaseUrlTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          // Because of the concatenation, a null URL reaches JavaScript as the text "null" rather
          // than as null.
          context.success("" + ToyApplication.getI().getPortalBaseUrl());
        }
      }

  static final class GetAppVersionTask
        implements Runnable
      {
        
        
        //============ attribs
        final ToyApplicationPlugin plugin ;
        
        private final CallbackContext context ;
        
        //========================== methods


        GetAppVersionTask(ToyApplicationPlugin plugin, CallbackContext context) {
          this.plugin = plugin;
          this.context = context;
        }

        public void run() {
          context.success(ToyApplication.getAppVersion());
        }
      }

  static final class DeleteDbTask
        implements Runnable
      {
        
        final ToyApplicationPlugin plugin ;
        
        /**
         * Used only as the prefix of the log message when deletion fails.
         */
        private final String action ;
        
        private final CallbackContext context ;
        
        //========================== methods


        DeleteDbTask(ToyApplicationPlugin plugin, CallbackContext context, String action) {
          this.plugin = plugin;
          this.context = context;
          this.action = action;
        }

        public void run() {
          try {
            // Success is sent only after deleteDb returns without a DatabaseException. Other
            // exceptions are not caught here.
            DaoManager.getInstance().deleteDb();
            context.success();
          } catch (DatabaseException ex) {
            // The stack trace is attached to the log entry only while debug logging is on.
            // Otherwise only the message is logged.
            plugin.log.fatalException(action + ": faild ex" + ex.getMessage(), plugin.log.debugOn ? ex : null);
            // JavaScript receives only the exception message through the error callback.
            context.error(ex.getMessage());
          }
        }
      }

}
