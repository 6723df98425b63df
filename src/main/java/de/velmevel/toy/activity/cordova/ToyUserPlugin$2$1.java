package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.domain.User;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import unnamed.JsonRequestListener;

/**
 * Binds JsonRequestListener to User so the refresh result is handled with the User property set.
 * It adds no behaviour beyond holding the task.
 */
final class ToyUserPlugin$2$1 extends JsonRequestListener<User>
        {

          final ToyUserPlugin$2 task;

          //========================== methods

          /**
           * @param task
           * @param action
           * @param args
           * @param context
           * @param properties
           */
          ToyUserPlugin$2$1(final ToyUserPlugin$2 task, final String action, final JSONArray args,
                            final CallbackContext context, final Set<String> properties) {
            super(action, args, context, properties);
            this.task = task;
          }
        }
