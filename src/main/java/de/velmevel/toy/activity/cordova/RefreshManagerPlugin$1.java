package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import unnamed.AbstractRefreshable;

/**
 * Starts a refresh through requestRefresh with the flag read in execute. It reports back through
 * the listener built for this call's context.
 */
final class RefreshManagerPlugin$1
  implements Runnable
{
  
  final RefreshManagerPlugin plugin ;
  
  private final boolean withBackend ;
  
  private final String action ;
  
  private final CallbackContext context ;
  
  private final JSONArray args ;
  
//========================== methods

  RefreshManagerPlugin$1(RefreshManagerPlugin plugin, boolean withBackend, String action, JSONArray args, CallbackContext context) {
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
    AbstractRefreshable.getInstance().requestRefresh(withBackend, plugin.createRequestListener(action, args, context));
  }


}
