/*
 * Passes network request results to a Cordova callback. On success it serializes the result to
 * JSON with Jackson, drops the properties named in excludedProperties, and hands a JSONObject to
 * the callback. On error it reports the most specific message available. The static
 * createPropertyFilterSet methods can build the exclusion set by scanning a class's public getters
 * through reflection. Both success and error end by calling the superclass handler and return its
 * result.
 */
package unnamed;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.ToyApplication;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.map.ser.impl.SimpleBeanPropertyFilter;
import org.codehaus.jackson.map.ser.impl.SimpleFilterProvider;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequestListener<T> extends RequestCallback<T> {
    protected static Logger log = Logger.getLogger(JsonRequestListener.class);

    protected String requestName;
    protected JSONArray argsArray;
    protected CallbackContext callbackContext;
    protected Set<String> excludedProperties;

    /**
     * Unions the exclusion sets of all given classes. An empty argument list yields an empty set.
     */
    public static Set<String> createPropertyFilterSet(Class<?>... clazzArray) {
        Set<String> propertyFilter = new HashSet<String>();
        for(Class<?> clazz : clazzArray) {
            propertyFilter.addAll(createPropertyFilterSet(clazz));
        }
        return propertyFilter;
    }

    /**
     * Collects property names to exclude from serialization. These are getters returning holder,
     * callback, tracker or listener types, and getters that have a companion ...Uid, ...Id,
     * ...Uids or ...Ids getter. It also recurses into return types from the toy domain package.
     * Nested names land in the same flat set.
     */
    public static Set<String> createPropertyFilterSet(Class<?> clazz) {

        if(log.debugOn) {
            log.debug("createPropertyFilterSet: clazz: " + clazz);
        }

        Set<String> propertyFilter = new HashSet<String>();

        Method[] methodArray = clazz.getMethods();
        for(Method objMethod : methodArray){

            String methodName = objMethod.getName();
            // Only methods whose names start with get are checked, so is-prefixed boolean getters
            // are never excluded by this scan.
            if(!methodName.startsWith("get")) {
                continue;
            }

            Class<PropertyHolder> propHolderClass = PropertyHolder.class;
            Class<?> returnType = objMethod.getReturnType();
            if(propHolderClass.isAssignableFrom(returnType)
                    || Callback.class.isAssignableFrom(returnType)
                    || Tracker.class.isAssignableFrom(returnType)
                    || PropertyBroadcaster.class.isAssignableFrom(returnType)
                    || PropertyChangeSupport.class.isAssignableFrom(returnType)
                    || PropertyChangeListener.class.isAssignableFrom(returnType)
                    || AppPropertyListener.class.isAssignableFrom(returnType)) {
                propertyFilter.add( toPropertyName(methodName) );
                continue;
            }

            // properties that are also exposed through an id getter are excluded
            try {
                // For getOwner, finding a public getOwnerUid excludes the property owner. The
                // lookup only tests that such a getter exists.
                objMethod = clazz.getMethod(methodName + "Uid");
                propertyFilter.add( toPropertyName(methodName) );
                continue;
            }
            catch(NoSuchMethodException objEx) {
            }
            try {
                objMethod = clazz.getMethod(methodName + "Id");
                propertyFilter.add( toPropertyName(methodName) );
                continue;
            }
            catch(NoSuchMethodException objEx) {
            }
            try {
                objMethod = clazz.getMethod(methodName + "Uids");
                propertyFilter.add( toPropertyName(methodName) );
                continue;
            }
            catch(NoSuchMethodException objEx) {
            }
            try {
                objMethod = clazz.getMethod(methodName + "Ids");
                propertyFilter.add( toPropertyName(methodName) );
                continue;
            }
            catch(NoSuchMethodException objEx) {
            }

            // getPackage can return null, for example for primitive and array types. The empty
            // catch then skips that getter, and the scan goes on.
            try {
                if(returnType != null && returnType.getPackage().getName().startsWith("de.velmevel.toy.domain")) {
                    if(log.debugOn) {
                        log.debug("createPropertyFilterSet: toy domain package. clazz: " + clazz + " name: " + methodName + " returnType: " + returnType);
                    }
                    propertyFilter.addAll(createPropertyFilterSet(returnType));
                }
            }
            catch(Exception objEx) {
            }
        }

        return propertyFilter;
    }

    /**
     * Removes the first get and lower-cases the next character, so getOwnerUid becomes ownerUid.
     */
    private static String toPropertyName(String name) {
        name = name.replaceFirst("get", "");
        return String.valueOf(name.charAt(0)).toLowerCase() + name.substring(1);
    }

    public JsonRequestListener(String requestName, JSONArray argsArray, CallbackContext callbackContext, Set<String> excludedProperties) {
        this.requestName = requestName;
        this.argsArray = argsArray;
        this.callbackContext = callbackContext;
        this.excludedProperties = excludedProperties;
    }

    @Override
    public boolean success(NetworkingResult<T> responseBuilder) {

        try {

            ObjectMapper objObjectMapper = new ObjectMapper();
            // Any class without its own filter id is given propertiesFilter. As a result, the
            // exclusion set applies to nested beans as well as the top-level result.
            objObjectMapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public Object findFilterId(AnnotatedClass ac) {
                    Object id = super.findFilterId(ac);
                    if (id == null) {
                        id = "propertiesFilter";
                    }
                    return id;
                }
            });

            // The filter name registered here must match the default id returned by findFilterId
            // above.
            String resultStr = objObjectMapper.filteredWriter(
                            new SimpleFilterProvider().addFilter("propertiesFilter",
                                    SimpleBeanPropertyFilter.serializeAllExcept(excludedProperties)))
                    .writeValueAsString(responseBuilder.result);
            if(log.debugOn) {
                log.debug("resultStr: " + resultStr);
            }

            // Parsing back into a JSONObject requires the result to serialize as a JSON object. An
            // array or a plain value throws here and ends in the catch.
            JSONObject jsonObject = new JSONObject(resultStr);

            callbackContext.success(jsonObject);

        }
        catch (Exception objEx) {
            // The stack trace is logged only in debug mode. The callback gets an error.
            log.fatalException("RequestListener$success$" + requestName + ": ex: " + objEx.getMessage(), !log.debugOn ? null : objEx);
            callbackContext.error(objEx.toString());
        }

        // The superclass handler runs whether serialization succeeded or not.
        return super.success(responseBuilder);
    }

    @Override
    public boolean error(NetworkingResult<T> responseBuilder) {

        String errorDesc = null;

        // A server exception is localized first, and its description is preferred. Otherwise the
        // error's message is used, then the exception's message. If all are null, the callback
        // receives a null message.
        if(responseBuilder.error != null && responseBuilder.error instanceof ToyServerException) {
            ToyServerException objToyServerException = (ToyServerException) responseBuilder.error;
            ToyApplication.i18n(objToyServerException);
            errorDesc = objToyServerException.getErrorDesc();
        }

        if(errorDesc == null && responseBuilder.error != null) {
            errorDesc = responseBuilder.error.getMessage();
        }

        if(errorDesc == null && responseBuilder.exception != null) {
            errorDesc = responseBuilder.exception.getMessage();
        }

        callbackContext.error(errorDesc);

        return super.error(responseBuilder);
    }

}
