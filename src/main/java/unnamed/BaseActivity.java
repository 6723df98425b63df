package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;

import de.velmevel.is.facility.AAndroidResManager;

/**
 * Activity that tracks its lifecycle state, logs lifecycle calls and registers itself
 * (or its delegate) as the current activity.
 * <p>Whether the super lifecycle methods are invoked can be switched with {@link #setInvokeSuper(boolean)}.
 */
public class BaseActivity extends SherlockActivity {
	/*Logging*/
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * Only the lifecycle overrides honour this flag; both setContentView variants always call
	 * super.
	 */
	protected boolean invokeSuper = true;
	protected LifecycleState state = LifecycleState.INIT;
	/**
	 * Created in onCreate, so it is null before then. It binds to the Looper of the thread running
	 * onCreate.
	 */
	protected Handler guiHandler;
	/**
	 * The activity registered as current activity on create; set with {@link BaseActivity#setDelegate(Activity)}, defaults to this.
	 */
	protected Activity delegate;
	/**
	 * Sends the change events of the properties this activity holds.
	 */
	protected final PropertyBroadcaster propertyChangeSupport = new PropertyBroadcaster(this);

	public BaseActivity() {}

	public BaseActivity(final boolean invokeSuper) {
		this();
		this.invokeSuper = invokeSuper;
	}

	/**
	 * Registers getDelegate() as the current activity, while onStart and onResume register this
	 * itself. A delegate must be set before onCreate to count here.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (invokeSuper)
			super.onCreate(savedInstanceState);
		state = LifecycleState.CREATE;
		if (log.debugOn)
			log.debug("onCreate intent: " + getIntent());
		
		/*Allocate*/
		guiHandler = new Handler();
		
		/*Hook*/
		AAndroidResManager.getI().setCurrentActivity(getDelegate());
	}

	@Override
	public void onStart() {
		if (invokeSuper)
			super.onStart();
		if (log.debugOn)
			log.debug("onStart intent: " + getIntent());
		
		/*Hook*/
		AAndroidResManager.getI().setCurrentActivity(this);
		
		state = LifecycleState.START;
	}

	@Override
	public void onPause() {
		if (invokeSuper)
			super.onPause();
		if (log.debugOn)
			log.debug("onPause intent: " + getIntent());
		state = LifecycleState.PAUSE;
	}

	@Override
	public void onResume() {
		if (invokeSuper)
			super.onResume();
		if (log.debugOn)
			log.debug("onResume intent: " + getIntent());
		
		/*Hook*/
		AAndroidResManager.getI().setCurrentActivity(this);
		
		state = LifecycleState.RESUME;
	}

	@Override
	public void onRestart() {
		if (invokeSuper)
			super.onRestart();
		if (log.debugOn)
			log.debug("onRestart intent: " + getIntent());
		state = LifecycleState.RESTART;
	}

	@Override
	public void onStop() {
		if (invokeSuper)
			super.onStop();
		if (log.debugOn)
			log.debug("onStop intent: " + getIntent());
		state = LifecycleState.STOP;
	}

	@Override
	public void onDestroy() {
		if (invokeSuper)
			super.onDestroy();
		if (log.debugOn)
			log.debug("onDestroy intent: " + getIntent());
		state = LifecycleState.DESTROY;
	}
	
	public LifecycleState getState() { return state; }
	
	public void setInvokeSuper(final boolean invokeSuper) { this.invokeSuper = invokeSuper; }

	/**
	 * Falls back to this lazily, so after setDelegate(null) the next call returns this again.
	 */
	public Activity getDelegate() {
		if (delegate == null)
			delegate = this;
		return delegate;
	}
	
	public void setDelegate(final Activity delegate) { this.delegate = delegate; }
	
	public Handler getGuiHandler() { return guiHandler; }

	public PropertyBroadcaster getPropertyChangeSupport() { return propertyChangeSupport; }
	
	
	/*Utils*/
	/**
	 * Sets the content view and finishes the activity on errors.
	 * @param layoutResID
	 */
	@Override
	public void setContentView(final int layoutResID) {
		// Errors are caught as well as exceptions, so a failed inflation closes the activity
		// instead of crashing it. finish() only requests closing and the caller keeps running, so
		// use setContentViewFinishOnError when the outcome matters.
		try {
			super.setContentView(layoutResID);
		}
		catch (final Exception ex) {
			if (log.debugOn)
				log.debugException("onCreate: error setContentView ex: " + ex.getMessage(), ex);
			finish();
		}
		catch (final Error ex) {
			if (log.debugOn)
				log.debugException("onCreate: error setContentView ex: " + ex.getMessage(), ex);
			finish();
		}
	}
	
	/**
	 * Use this method instead of {@link #setContentView(int)} to catch errors.
	 * @param layoutResID
	 * @return <code>true</code> if the content view has been set - otherwise <code>false</code>
	 */
	public boolean setContentViewFinishOnError(final int layoutResID) {
		try {
			super.setContentView(layoutResID);
		}
		catch (final Exception ex) {
			if (log.debugOn)
				log.debugException("onCreate: error setContentViewFalseOfError ex: " + ex.getMessage(), ex);
			finish();
			return false;
		}
		catch (final Error ex) {
			if (log.debugOn)
				log.debugException("onCreate: error setContentViewFalseOfError ex: " + ex.getMessage(), ex);
			finish();
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	public Point getScreenSize() {
		final WindowManager wm = getWindowManager();
		final Point out;
		// Display.getSize exists from API 13; older devices use Display.getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			out = new Point();
			wm.getDefaultDisplay().getSize(out);
		}
		else {
			final Display d = wm.getDefaultDisplay();
			out = new Point(d.getWidth(), d.getHeight());
		}
		return out;
	}
}
