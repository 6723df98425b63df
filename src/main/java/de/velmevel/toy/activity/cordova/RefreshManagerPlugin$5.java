package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;

import unnamed.AbstractRefreshable;

/**
 * Sends isRefreshing() as the string "true" or "false", so the JavaScript side receives text
 * rather than a boolean.
 */
final class RefreshManagerPlugin$5
  implements Runnable
{
  final RefreshManagerPlugin plugin ;
  
  private final CallbackContext context ;
  
  //========================== methods

  RefreshManagerPlugin$5(RefreshManagerPlugin plugin, CallbackContext context) {
    this.plugin = plugin;
    this.context = context;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    context.success("" + AbstractRefreshable.getInstance().isRefreshing());
  }
}
