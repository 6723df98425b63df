package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

/**
 * Sends getDeviceModel() as a plain string result. Unlike the unregister task, this one needs a
 * non-null context.
 */
final class ToyApplicationPlugin$3
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$3(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        context.success(ToyApplication.getDeviceModel());
      }
    }
