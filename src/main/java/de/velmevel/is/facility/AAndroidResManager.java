/*
 * Keeps one shared manager holding the application context, the current activity and a license
 * state, each as a property tied to one broadcaster so that changes can be observed. An instance
 * from getI starts with no context, so its license state stays NOT_INITED until setContext
 * supplies one. setInstance swaps in another manager and hands over the previous current activity.
 */
package de.velmevel.is.facility;

import android.app.Activity;
import android.content.Context;

import unnamed.BoundProperty;
import unnamed.Callback;
import unnamed.LicenseState;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

public class AAndroidResManager implements IAndroidResManager{

	protected static IAndroidResManager instance;	
	
	public  static final String EVENT_FULLVERSION_CHANGED = "EVENT_FULLVERSION_CHANGED";	
	
	protected PropertyBroadcaster propertyChangeSupport = new PropertyBroadcaster(this);	
	
	protected Callback<Context> context = new Property<Context>("context",null,propertyChangeSupport); 
	protected Callback<Activity> currentActivity = new Property<Activity>("currentActivity",null,propertyChangeSupport); 
	
	protected Property<LicenseState> appVersionProperty = new Property<LicenseState>(EVENT_FULLVERSION_CHANGED,LicenseState.NOT_INITED,propertyChangeSupport);

	protected AAndroidResManager() {
		super();
	}
	protected AAndroidResManager(Context ctx) {
		this();
		this.context.setValue(ctx);
		initAppVersionProperty();
	}
	
	public static IAndroidResManager getI() {
		if(instance == null){
			instance = new AAndroidResManager();
		}
		return instance;
	}
	
	@Deprecated
	public static IAndroidResManager getInstance() {
		return getI();
	}
	
	/**
	 * Replaces the shared instance; the current activity of the previous instance is handed over.
	 * @param instance
	 */
	public static void setInstance(IAndroidResManager instance) {
		
		if(AAndroidResManager.instance != null && AAndroidResManager.instance.getCurrentActivity() != null){
			instance.setCurrentActivity(AAndroidResManager.instance.getCurrentActivity());
		}
		AAndroidResManager.instance = instance;
	}

	
	@Override @Deprecated
	public Context getContext() {
		return getCtx();
	}
	@Override
	public Context getCtx() {
		// The current activity stands in only while no context is set; once a context exists it
		// always wins.
		return context.getValue() == null && currentActivity.getValue() != null ? currentActivity.getValue() : context.getValue();
	}
	@Override
	public void setContext(Context context) {
		this.context.setValue(context);
		// Only a NOT_INITED state triggers evaluation, so after TRIAL or FULL is set a later
		// context leaves it unchanged.
		if(getAppVersionProperty().getValue() == LicenseState.NOT_INITED){
			initAppVersionProperty();
		}
		
	}
	@Override
	public Activity getCurrentActivity() {
		return currentActivity.getValue();
	}
	@Override
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity.setValue(currentActivity);
	}
	
	@Override
	public boolean isFullVersion() {
		return appVersionProperty.getValue() == LicenseState.FULL;
	}
	
	@Override
	public BoundProperty<LicenseState> getAppVersionProperty() {
		return appVersionProperty;
	}


	protected LicenseState initAppVersionProperty() {
		// Without any context the property is left as is and NOT_INITED is returned.
		if(getCtx() == null){
			return LicenseState.NOT_INITED;	
		}else if(getCtx().getApplicationContext().getPackageName().indexOf("trial") != -1){
			appVersionProperty.setValue(LicenseState.TRIAL);
		}else{
			appVersionProperty.setValue(LicenseState.FULL);	
		}
		return appVersionProperty.getValue();
	}
	
}
