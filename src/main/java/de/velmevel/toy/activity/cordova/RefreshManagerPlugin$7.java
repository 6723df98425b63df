package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.bl.req.GetRefresh;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import unnamed.JsonRequestListener;

/**
 * Binds JsonRequestListener to GetRefresh. All handling is inherited, and the property set comes
 * from createRequestListener.
 */
final class RefreshManagerPlugin$7 extends JsonRequestListener<GetRefresh>
{

  final RefreshManagerPlugin plugin;

  //========================== methods

  /**
   * @param plugin
   * @param action
   * @param args
   * @param context
   * @param properties
   */
  RefreshManagerPlugin$7(RefreshManagerPlugin plugin, String action, JSONArray args, CallbackContext context, Set<String> properties) {
    super(action, args, context, properties);
    this.plugin = plugin;
  }
}
