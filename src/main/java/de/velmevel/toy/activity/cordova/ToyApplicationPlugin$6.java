package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

final class ToyApplicationPlugin$6
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$6(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        // The concatenation sends the flag as the text "true" or "false", not as a JSON boolean.
        context.success("" + ToyApplication.getI().isUserAuthTokenSet());
      }
    }
