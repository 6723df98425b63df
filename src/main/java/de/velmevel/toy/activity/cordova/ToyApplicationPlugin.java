package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import unnamed.Logger;

/**
 * Exposes ToyApplication and DaoManager calls to JavaScript. Every action runs on the UI thread,
 * either directly or posted.
 */
public class ToyApplicationPlugin extends CordovaPlugin {

  //============ attribs
  protected final Logger log = Logger.getLogger(getClass());
  
  //========================== methods

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext context)
  {
    boolean result = true;
    Runnable runnable = null;
    
    if (action.equals("unregisterDevice")) {
      runnable = new ToyApplicationPlugin$1(this, context);
      
    } else if (action.equals("getSerialNumber")) {
      runnable = new ToyApplicationPlugin$2(this, context);
    } else if (action.equals("getDeviceModel")) {
      runnable = new ToyApplicationPlugin$3(this, context);
    } else if (action.equals("getSettingsPushRegistrationId")) {
      runnable = new ToyApplicationPlugin$4(this, context);
      
    } else if (action.equals("getUserAuthToken")) {
      runnable = new ToyApplicationPlugin$5(this, context);
    } else if (action.equals("isUserAuthTokenSet")) {
      runnable = new ToyApplicationPlugin$6(this, context);
    } else if (action.equals("getPortalBaseUrl")) {
      runnable = new ToyApplicationPlugin$7(this, context);
    } else if (action.equals("getAppVersion")) {
      runnable = new ToyApplicationPlugin$8(this, context);
      
    } else if (action.equals("DaoManagerImpl$deleteDB")) {
      runnable = new ToyApplicationPlugin$9(this, context, action);
      
    } else {
      // False makes Cordova report the action as unknown.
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
  
}
