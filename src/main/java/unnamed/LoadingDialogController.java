/*
 * Shows and hides a ProgressDialog in the current activity by listening to bound properties. A
 * loading flag toggles the dialog, an optional numeric progress rewrites its message as a
 * percentage, and an optional cancel flag turning false detaches the controller. The constructor
 * registers as listener and syncs the dialog with the current values at once. Cancelling removes
 * the listener from the loading and progress properties and dismisses the dialog, while the cancel
 * property keeps its listener. propertyChange checks that it runs on the main thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.velmevel.is.Util;
import de.velmevel.is.facility.AAndroidResManager;

public class LoadingDialogController implements AppPropertyListener{

	protected ProgressDialog dialog;
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * When false, show and createProgressDialog do nothing, so no dialog appears even while
	 * loading.
	 */
	protected boolean showDialogEnabled = true;
    protected boolean indeterminate = true;
    protected boolean cancelable = true;
    protected BoundProperty<Boolean> loadingProperty;
    protected BoundProperty<? extends Number> progressProperty;
    protected BoundProperty<Boolean> cancelProperty;

    public LoadingDialogController(boolean cancelable, BoundProperty<Boolean> loadingProperty, BoundProperty<? extends Number> progressProperty, BoundProperty<Boolean> cancelProperty){
    	this.cancelable = cancelable;
        this.loadingProperty = loadingProperty;
        this.progressProperty = progressProperty;
        this.cancelProperty = cancelProperty;
        // loadingProperty must be non-null and hold a non-null value, because it is dereferenced
        // and unboxed here without a check, unlike the other two.
        this.loadingProperty.addListener( this );
        if(this.progressProperty != null ) this.progressProperty.addListener( this );
        if(this.cancelProperty != null ) this.cancelProperty.addListener( this );

        if(loadingProperty.getValue()) {
        	show();
        }
        // Applies the initial progress; updateProgress writes only while the dialog is showing, so
        // this has effect only if show just ran.
        if (progressProperty != null && progressProperty.getValue() != null) updateProgress(progressProperty.getValue().intValue());
    }

    public LoadingDialogController(boolean cancelable, BoundProperty<Boolean> loadingProperty,  BoundProperty<Boolean> cancelProperty){
        // Without a progress property the message never gets a percentage suffix.
        this(cancelable, loadingProperty, null, cancelProperty);
    }

    @Override
    public void propertyChange(PropertyChangeRecord e) {
    	if( this.log.debugOn ) this.log.debug("propertyChange: enter e: " +e);
    	Util.checkMainThread();
	    String propertyName = e.getPropertyName();
	    if( this.loadingProperty != null ){
		    // The event name only decides which property changed; the new value is read from the
		    // property itself, not from the event.
		    if(this.loadingProperty.getName().equals(propertyName)) {
		    	if(loadingProperty.getValue()) {
		    		show();
		    	}else {
		    		hide();
		    	}
		    }
	    }
	    if(this.progressProperty != null && this.progressProperty.getName().equals(propertyName)) {
	    	// A null progress is shown as 0%.
	    	if(this.progressProperty.getValue() == null){
	    		updateProgress(0);
	    	}else{
	    		updateProgress(this.progressProperty.getValue().intValue());
	    	}
	    }
	    if( this.cancelProperty != null ) {
		    // Only a change to false detaches; a change to true is ignored.
		    if( this.cancelProperty.getName().equals( propertyName ) && !this.cancelProperty.getValue() ) {
			    detachAndHide();
		    }
	    }
    }

    public ProgressDialog createProgressDialog(){
    	ProgressDialog dialog = null;
	    if( this.log.debugOn ) this.log.debug("createProgressDialog: enter");
        if(this.showDialogEnabled){
        	// A current activity must be set; without one only a fatal line is logged and null is
        	// returned, so show leaves dialog null and tries again on its next call.
        	if(AAndroidResManager.getI().getCurrentActivity() == null){
        		this.log.fatal("createProgressDialog: showProgressDialog is true but CurrentActivity is null. Did you set AAndroidResManager.getI().currentActivity?");

        	}else{
        		String title = getTitle();
		        String message = getMessage();
		        if (this.progressProperty != null){
		        	// Starts with text such as "Lade: 0%", matching the format updateProgress
		        	// writes later.
		        	message = message + ": 0%";
		        }
		        // The listener runs when the user backs out of or taps outside a cancelable
		        // dialog, detaching this controller through onCancel.
		        dialog = ProgressDialog.show(AAndroidResManager.getI().getCurrentActivity(), title, message, this.indeterminate, this.cancelable, new DialogInterface.OnCancelListener() {
			        public void onCancel(DialogInterface dialog) {
				        if( LoadingDialogController.this.log.debugOn ) LoadingDialogController.this.log.debug("OnCancelListener$onCancel: enter");
				        LoadingDialogController.this.onCancel();
			        }

		        });
		        // Applied again after show so the flag also governs touches outside the dialog.
		        dialog.setCancelable(this.cancelable);
		        dialog.setCanceledOnTouchOutside(this.cancelable);
        	}
        }
        return dialog;
    }

    protected void onCancel(){
    	if(this.log.debugOn) this.log.debug("cancel: enter");
    	detachAndHide();
    }

    public void show(){
    	if( this.log.debugOn ) this.log.debug("showDialog: enter");
        if(this.showDialogEnabled){
            // hide resets dialog to null, so each show after a hide builds a new dialog; an
            // existing dialog is only shown again.
            if(this.dialog == null){
        		this.dialog = createProgressDialog();
        	}else{
        		this.dialog.show();
        	}
        }
    }

    protected void updateProgress(Integer... progresses){
	    if( this.log.debugOn ) this.log.debug("progressUpdate: enter progresses: " + progresses );
        // Only the first argument is used; updateProgress(42) sets the message to "Lade: 42%".
        if(this.dialog != null && this.dialog.isShowing() && progresses != null && progresses.length > 0){
            int vals = progresses[0];
            this.dialog.setMessage(getMessage()+": " + vals + "%");
        }
    }

    protected void hide(){
    	if( this.log.debugOn ) this.log.debug("hideLoadingProgressDialog: enter ");
        try{
            if( this.dialog != null && this.dialog.isShowing()){
	            if(  this.log.debugOn ) this.log.debug("hideLoadingProgressDialog: call this.loadingProgressDialog.dismiss()");
                this.dialog.dismiss();
            }
        }catch(final Exception e){
        	this.log.fatalException("hideLoadingProgressDialog: could not dismiss loadingProgressDialog", !this.log.debugOn ? null :e);
        }finally{
        	// Cleared in finally so that even a failed dismiss leaves the controller ready to
        	// create a fresh dialog.
        	this.dialog = null;
        }
    }
	
    public void detachAndHide(){
        if( this.loadingProperty != null ) this.loadingProperty.removeListener( this );
	    if( this.progressProperty != null ) this.progressProperty.removeListener( this );
	    hide();
    }
    
    /**
     * Returns this for chaining; a dialog already showing stays up.
     */
    public LoadingDialogController setShowDialog (boolean showDialog){
        this.showDialogEnabled = showDialog;
        return this;
    }

    public void setCancelable(boolean cancelable){
        this.cancelable = cancelable;
        // Applies the flag to an existing dialog too, both for back presses and touches outside.
        if(this.dialog != null){
	        this.dialog.setCancelable(cancelable);
	        this.dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public String getTitle(){
        return "Bitte warten...";
    }

    /**
     * Override to change the text; it is also the prefix of every progress message.
     */
    public String getMessage(){
        return "Lade";
    }

}
