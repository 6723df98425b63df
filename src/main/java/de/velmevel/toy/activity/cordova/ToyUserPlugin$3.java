package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.domain.ToyUser;

import org.apache.cordova.CallbackContext;

/**
 * Calls update and then reports success with no payload. Without a context, the update still runs
 * and nothing is reported.
 */
final class ToyUserPlugin$3
      implements Runnable
    {
      
      
      //============ attribs
      final ToyUserPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyUserPlugin$3(ToyUserPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        ToyUser.getI().update();
        if (context != null) {
          context.success();
        }
      }
    }
