package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;

import unnamed.AbstractRefreshable;

/**
 * Bound to isAutoRefresh. It sends canRefresh() as the text "true" or "false", not as a JSON
 * boolean.
 */
final class RefreshManagerPlugin$4
  implements Runnable
{
  
  final RefreshManagerPlugin plugin ;
  
  private final CallbackContext context ;
  
  //========================== methods

  RefreshManagerPlugin$4(RefreshManagerPlugin plugin, CallbackContext context) {
    this.plugin = plugin;
    this.context = context;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    context.success("" + AbstractRefreshable.getInstance().canRefresh());
  }
}
