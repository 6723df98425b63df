/*
 * Base for JSON request handlers that gives each instance a lazily created Jackson ObjectMapper
 * and a logger. It keeps one static PropertyBroadcaster shared by every subclass, so listeners
 * added through addPropertyListener hear events fired by firePropertyChange from any request.
 */
package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class BaseJsonRequest<RESULT> implements HttpRequestHandler<RESULT>{

	protected static PropertyBroadcaster propertySupport = new PropertyBroadcaster(BaseJsonRequest.class);
	protected ObjectMapper mapper;
	protected final Logger log = Logger.getLogger(getClass());

	public ObjectMapper getMapper(){
		// Created on the first call and reused by later calls on this instance.
		if(this.mapper == null) this.mapper = new ObjectMapper();
		return this.mapper;
	}

	protected static PropertyBroadcaster getPropertySupport() {
		return propertySupport;
	}


	public static void firePropertyChange(String name, Object oldValue, Object newValue){
		PropertyBroadcaster propertySupport = getPropertySupport();
    	if(propertySupport.hasListeners())propertySupport.firePropertyChange(name, oldValue, newValue);
	}

    public static void addPropertyListener(AppPropertyListener pcl) {
    	getPropertySupport().addListener(pcl);
    }

    public static void removePropertyListener(AppPropertyListener pcl) {
    	getPropertySupport().removeListener(pcl);
    }

}
