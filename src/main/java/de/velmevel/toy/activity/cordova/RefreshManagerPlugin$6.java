package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;

import unnamed.AbstractRefreshable;

/**
 * Bound to the reset action, which maps to cancelRefresh. Success carries no payload and is
 * skipped when there is no context.
 */
final class RefreshManagerPlugin$6
  implements Runnable
{
  final RefreshManagerPlugin plugin ;
  
  private final CallbackContext context ;
  
  //========================== methods

  RefreshManagerPlugin$6(RefreshManagerPlugin plugin, CallbackContext context) {
    this.plugin = plugin;
    this.context = context;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    AbstractRefreshable.getInstance().cancelRefresh();
    if (context != null) {
      context.success();
    }
  }
}
