package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.ToyApplication;

import org.apache.cordova.CallbackContext;

final class ToyApplicationPlugin$7
      implements Runnable
    {
      
      
      //============ attribs
      final ToyApplicationPlugin plugin ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$7(ToyApplicationPlugin plugin, CallbackContext context) {
        this.plugin = plugin;
        this.context = context;
      }

      public void run() {
        // Concatenating with "" turns a null base URL into the four-letter text "null" instead of
        // an empty result.
        context.success("" + ToyApplication.getI().getPortalBaseUrl());
      }
    }
