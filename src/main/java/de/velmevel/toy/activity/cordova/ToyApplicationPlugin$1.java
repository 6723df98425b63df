package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

/**
 * Calls unregisterDevice with two null arguments and reports success as soon as it returns. No
 * outcome of the unregistration is passed on.
 */
final class ToyApplicationPlugin$1
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$1(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        ToyApplication.getI().unregisterDevice(null,null);
        if (context != null) context.success();
      }
    }
