package de.velmevel.is.facility;

import android.app.Activity;
import android.content.Context;

import unnamed.BoundProperty;
import unnamed.LicenseState;

/**Provides the Android context and the current activity independent of a single component.
 * @see AAndroidResManager#getInstance()
 */
public interface IAndroidResManager {
	
	/**
	 * Returns the same as getCtx in AAndroidResManager.
	 */
	@Deprecated
	public abstract Context getContext();

	/**
	 * In AAndroidResManager this may be the current activity when no context is set, or null.
	 */
	public abstract Context getCtx();

	public abstract void setContext(Context context);

	public abstract Activity getCurrentActivity();

	public abstract void setCurrentActivity(Activity currentActivity);
	
	public abstract boolean isFullVersion();
	
	public abstract BoundProperty<LicenseState> getAppVersionProperty();

}
