package de.velmevel.toy.activity.cordova;

import org.apache.cordova.CallbackContext;

import unnamed.DaoManager;
import unnamed.DatabaseException;

/**
 * Deletes the local database and reports either success or the exception message.
 */
final class ToyApplicationPlugin$9
      implements Runnable
    {
      
      final ToyApplicationPlugin plugin ;
      
      private final String action ;
      
      private final CallbackContext context ;
      
      //========================== methods


      ToyApplicationPlugin$9(ToyApplicationPlugin plugin, CallbackContext context, String action) {
        this.plugin = plugin;
        this.context = context;
        this.action = action;
      }

      public void run() {
        try {
          DaoManager.getInstance().deleteDb();
          context.success();
        } catch (DatabaseException ex) {
          // The stack trace is logged only in debug mode. Exceptions other than DatabaseException
          // are not caught here.
          plugin.log.fatalException(action + ": faild ex" + ex.getMessage(), plugin.log.debugOn ? ex : null);
          context.error(ex.getMessage());
        }
      }
    }
