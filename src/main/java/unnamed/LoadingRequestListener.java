/*
 * Request listener that mirrors a request's life cycle in a boolean loading property: started sets
 * it true, and success, error and cancelled set it false. Each callback that takes a
 * RequestDescriptor logs the request URL in debug mode and forwards to an overload without the
 * descriptor, which subclasses override. The boolean each overload returns is passed back to the
 * caller unchanged. The property is named after the listener name plus "_loading" and fires
 * through this listener's own PropertyBroadcaster.
 */
package unnamed;

public class LoadingRequestListener<RESULT> implements RequestListener2<RESULT> {

	public final Logger log = Logger.getLogger(getClass());

	/**
	 * Owned per instance, so listeners must register on this listener's property, not on a shared
	 * broadcaster.
	 */
	protected PropertyBroadcaster propertyChangeSupport = new PropertyBroadcaster(this);

	protected Property<Boolean> loadingProperty;
	private String name;

    public LoadingRequestListener(String name){
	    this.name = name;
	    // The property name is fixed here; a later rename of the listener in started does not
	    // rename the property.
	    this.loadingProperty = new Property<Boolean>(this.name+"_loading", false, this.propertyChangeSupport);
    }
    public LoadingRequestListener(){
        // The class name marks a listener built without a name; started replaces it with the first
        // request's URL.
        this(LoadingRequestListener.class.getName());
    }

    @Override
    public boolean started(RequestDescriptor<RESULT> request){
	    if( this.log.debugOn) this.log.debug("started: enter resPath: " + (request == null ? "" : request.getUrl()) );
	    // For example, an unnamed listener that sees a request to /domains is afterwards printed
	    // by toString as "RequestListener [/domains]".
	    if ((this.name == null || LoadingRequestListener.class.getName().equals(this.name)) && request != null)this.name = request.getUrl();
	    return started();
    }

	@Override
	public boolean success(RequestDescriptor<RESULT> request, NetworkingResult<RESULT> result) {
		if(  this.log.debugOn ) this.log.debug("success: enter resPath: " + (request == null ? "" : request.getUrl()) );
		return success(result);
	}

	@Override
	public boolean error(RequestDescriptor<RESULT> request, final String errorMessage, NetworkingResult<RESULT> result) {
		if(  this.log.debugOn ) this.log.debug("error: enter getResPath(): " + (request == null ? "" : request.getUrl()) );
		return error(result);
	}

	@Override
	public boolean cancelled(RequestDescriptor<RESULT> request, NetworkingResult<RESULT> result) {
		if(this.log.debugOn) this.log.debug("cancelled: enter getResPath(): " + (request == null ? "" : request.getUrl()) );
		return cancelled(result);
	}

	public boolean cancelled(NetworkingResult<RESULT> result) {
		this.loadingProperty.setValue(false);
	    // Returns true, while the base success, error and started return false.
	    return true;
    }

	public boolean error(NetworkingResult<RESULT> result) {
		this.loadingProperty.setValue(false);
	    return false;
    }

	public boolean success(NetworkingResult<RESULT> result) {
		this.loadingProperty.setValue(false);
	    return false;
	}

    public boolean started(){
	    this.loadingProperty.setValue(true);
	    return false;
    }
	public Property<Boolean> getLoadingProperty() {
		return this.loadingProperty;
	}
	
	@Override
	public void doInBackgroundError(RequestDescriptor<RESULT> request, NetworkingResult<RESULT> result) {
		if( this.log.debugOn ) this.log.debug("doInBackgroundError: enter getResPath(): " + (request == null ? "" : request.getUrl()) );
		doInBackgroundError( result);
	}

	@Override
	public void doInBackgroundSuccess(RequestDescriptor<RESULT> request, NetworkingResult<RESULT> result) {
		if(  this.log.debugOn ) this.log.debug("doInBackgroundSuccess: enter getResPath(): " + (request == null ? "" : request.getUrl()) );
		doInBackgroundSuccess( result);
	}

	@Override
	public void doInBackgroundCancelled(RequestDescriptor<RESULT> request, NetworkingResult<RESULT> result) {
		if(  this.log.debugOn ) this.log.debug("doInBackgroundCancelled: enter getResPath(): " + (request == null ? "" : request.getUrl()) );
		doInBackgroundCancelled( result);
	}
	
	/**
	 * Empty hooks reached through the doInBackground callbacks; unlike the other handlers they
	 * leave the loading property untouched.
	 */
	public void doInBackgroundError( NetworkingResult<RESULT> result){
		
	}
	
	public void doInBackgroundSuccess( NetworkingResult<RESULT> result){
		
	}
	
	public void doInBackgroundCancelled( NetworkingResult<RESULT> result){
		
	}
	
    @Override
    public String toString() {
	    return "RequestListener [" + this.name + "]";
    }
	
}
