package de.velmevel.toy.activity.cordova;

import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.ser.FilterProvider;
import org.codehaus.jackson.map.ser.impl.SimpleBeanPropertyFilter;
import org.codehaus.jackson.map.ser.impl.SimpleFilterProvider;
import org.json.JSONObject;

import unnamed.JsonRequestListener;

/**
 * Serializes the current ToyUser to JSON, leaves out the properties named in the User filter set,
 * and returns the result to JavaScript as an object.
 */
final class ToyUserPlugin$1
      implements Runnable
    {
      
      
      
      //============ attribs
      final ToyUserPlugin plugin ;
      
      private final CallbackContext context ;
      
      private final String action ;
      
      //========================== methods


      ToyUserPlugin$1(ToyUserPlugin plugin, CallbackContext context, String action) {
        this.plugin = plugin;
        this.context = context;
        this.action = action;
      }

      public void run() {
        try {
          final ObjectMapper mapper = new ObjectMapper();
          mapper.setAnnotationIntrospector(new ToyUserPlugin$1$1(this));

          FilterProvider filters;
          // serializeAllExcept treats the set as names to exclude, and the id "propertiesFilter"
          // has to match the introspector's fallback.
          filters = new SimpleFilterProvider().addFilter("propertiesFilter",
              SimpleBeanPropertyFilter.serializeAllExcept(JsonRequestListener
                  .createPropertyFilterSet(User.class)));

          final ObjectWriter writer = mapper.filteredWriter(filters);

          String resultStr = writer.writeValueAsString(ToyUser.getI());
          if (plugin.log.debugOn) {
            // In debug mode the full serialized user goes to the log.
            plugin.log.debug("resultStr: " + resultStr);
          }
          // Reparsing into a JSONObject makes Cordova send an object. A null user serializes to
          // "null", which JSONObject rejects, so that case ends in the catch.
          context.success(new JSONObject(resultStr));
        } catch (Exception ex) {
          plugin.log.fatalException(action + ": ex: " + ex.getMessage(), plugin.log.debugOn ? ex : null);
          context.error(ex.getMessage());
        }
      }
    
  }
