package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import unnamed.AbstractRefreshable;

/**
 * Runs tryRefresh with the flag parsed in execute, so a malformed argument never reaches this
 * class. The listener is null when Cordova passed no context.
 */
final class RefreshManagerPlugin$2
    implements Runnable
  {
  
  final RefreshManagerPlugin plugin ;
  
  private final boolean ifNeeded ;
  
  private final String action ;
  
  private final JSONArray args ;
  
  private final CallbackContext context ;
  
  //========================== methods



  RefreshManagerPlugin$2(RefreshManagerPlugin plugin, boolean ifNeeded, String action, JSONArray args, CallbackContext context) {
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
    AbstractRefreshable.getInstance().tryRefresh(ifNeeded, plugin.createRequestListener(action,
                                                                                 args,
                                                                                 context));
  }
}
