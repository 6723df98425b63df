package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import unnamed.JsonRequestListener;

/**
 * Asks ToyUser to refresh with the flag parsed in execute. It answers through a listener whose
 * property set is built again on each run.
 */
final class ToyUserPlugin$2
      implements Runnable
    {
      
      
      //============ attribs
      final ToyUserPlugin plugin ;
      
      private final CallbackContext context ;
      
      private final String action ;
      
      private final JSONArray args ;
      
      private final boolean fromServer ;
      
      //========================== methods


      ToyUserPlugin$2(ToyUserPlugin plugin, boolean fromServer, String action, JSONArray args, CallbackContext context) {
        this.plugin = plugin;
        this.fromServer = fromServer;
        this.action = action;
        this.args = args;
        this.context = context;
      }

      public void run() {
        ToyUser.getI().refreshFromServer(fromServer,
            new ToyUserPlugin$2$1(this, action, args, context, JsonRequestListener
                .createPropertyFilterSet(User.class)));
      }
    }
