package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;

import unnamed.AbstractRefreshable;

/**
 * Bound to the requestRefresh action, which maps to resetRefresh. Success is sent with no payload
 * as soon as that call returns.
 */
final class RefreshManagerPlugin$3
    implements Runnable
  {
  
  final RefreshManagerPlugin plugin ;
  
  private final CallbackContext context ;
  
  //========================== methods



  RefreshManagerPlugin$3(RefreshManagerPlugin plugin, CallbackContext context) {
    this.plugin = plugin;
    this.context = context;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    AbstractRefreshable.getInstance().resetRefresh();
    if (context != null) {
      context.success();
    }
  }
}
