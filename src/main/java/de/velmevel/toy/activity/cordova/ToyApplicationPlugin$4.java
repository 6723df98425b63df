package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

final class ToyApplicationPlugin$4
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$4(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        // getValue() has to hold a String; any other type throws ClassCastException on the UI
        // thread.
        context.success((String) ToyApplication.getSettingsPushRegistrationId().getValue());
      }
    }
