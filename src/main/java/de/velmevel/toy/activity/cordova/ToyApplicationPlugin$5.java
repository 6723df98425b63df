package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

/**
 * Hands the user auth token to JavaScript as a plain string. This task needs a non-null context.
 */
final class ToyApplicationPlugin$5
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$5(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        context.success(ToyApplication.getI().getUserAuthToken());
      }
    }
