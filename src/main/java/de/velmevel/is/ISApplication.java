package de.velmevel.is;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.velmevel.is.facility.AAndroidResManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AndroidLogger;
import unnamed.ContactManager;
import unnamed.LogOutputStream;
import unnamed.Logger;
import unnamed.PropertyBroadcaster;
import unnamed.RemoteConsole;

/**
 * Base application. Reads release and logging flags from the meta data in AndroidManifest.xml
 */
public class ISApplication extends Application {

	public static String applicationName;

	public static ApplicationInfo applicationInfo;

	/** Singleton instance. Set in constructor */
	protected static ISApplication instance;

	/** Application startup time */
	public final static long startTime = System.currentTimeMillis();

	public static boolean debug = false;

	/**
	 * True if app is deployed into live.<br/>
	 * use: AndroidManifest.xml->Meta-data(android:name="RELEASE_OVERWRITE") to overwrite
	 */
	public static boolean release = true;

	/** Meta data for application */
	public static Bundle metaData = null;

	protected static boolean initialized = false;

	public static Logger logger;

	protected DateFormat dateFormat;

	protected PropertyBroadcaster propertyChangeSupport;

	static {
		Logger.defaultLoggerClass = AndroidLogger.class;
		Logger.remoteOutput = false;

		// read in release flag and send it to logger
		Logger.setDebugEnabled(!release);
		Logger.setInfoEnabled(Logger.isDebugEnabled());
		System.setErr(new java.io.PrintStream(new LogOutputStream("System.err")));
		System.setOut(new java.io.PrintStream(new LogOutputStream("System.out")));
		logger = Logger.getLogger(ISApplication.class);
	}
	public ISApplication() {
		logger = Logger.getLogger(this.getClass());
		instance = this;
	}

	/**
	 * Overwrite for release, debug handling
	 * 
	 * @return
	 */
	public boolean isRelease() {
		return release;
	}

	/**
	 * !release
	 * 
	 * @return
	 */
	public boolean isReleaseNot() {
		return !release;
	}

	/**
	 * Starts new activity with intent flag
	 * {@link android.content.Intent#FLAG_ACTIVITY_NEW_TASK}
	 * 
	 * @param aCtx
	 * @param clazz
	 */
	public static void startActivity(Context aCtx, Class<? extends Activity> clazz) {
		Context ctx = aCtx;
		if (ctx == null)
			ctx = AAndroidResManager.getI().getCtx();
		if (ctx == null)
			ctx = (Context)instance;

		if (ctx == null) {
			logger.fatal("startActivity: ctx is null");
			return;
		}
		Intent it = new Intent(ctx, clazz);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	/**
	 * Starts an activity without a class with intent flag
	 * {@link android.content.Intent#FLAG_ACTIVITY_NEW_TASK}
	 * 
	 * @param ctx
	 */
	public static void startActivity(Context ctx) {
		startActivity(ctx, null);
	}

	private static final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Plays default notification sound
	 * 
	 */
	public static void playSound() {
		if (logger.debugOn)
			logger.debug("playSound: enter");
		Context ctx = ISApplication.getAppContext();
		if (ctx == null) {
			logger.fatal("playSound: ctx is null");
			return;
		}
		MediaPlayer player = null;
		try {
			Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			player = new MediaPlayer();
			player.setOnCompletionListener(releaseOnCompletion);
			player.setDataSource(ctx, sound);
			playSound(player);
		} catch (Exception e) {
			logger.fatalException("playSound: could not play sound. Could not set datasource. ex: " + e.getMessage(), e);
			if (player != null)
				player.release();
		}
	}

	/**
	 * Plays sound from given asset path.<br/>
	 * The asset have to be non compressed in order to make AssetFileDescriptor work
	 * 
	 * @param assetName
	 */
	public static void playSound(String assetName) {
		if (logger.debugOn)
			logger.debug("playSound: enter. assetName: " + assetName);

		Context ctx = ISApplication.getAppContext();
		if (ctx == null) {
			logger.fatal("playSound: ctx is null");
			return;
		}
		MediaPlayer player = null;
		try {
			AssetFileDescriptor afd = ISApplication.getAppContext().getAssets().openFd(assetName);
			player = new MediaPlayer();
			player.setOnCompletionListener(releaseOnCompletion);
			try {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
			playSound(player);
		} catch (Exception e) {
			logger.fatalException("playSound: could not play sound. Could not set datasource. ex: " + e.getMessage(), e);
			if (player != null)
				player.release();
		}
	}

	/**
	 * Sets the alarm volume to its maximum if it is muted, then prepares and starts the player on the alarm stream
	 * 
	 * @param player
	 */
	public static void playSound(MediaPlayer player) {
		if (logger.debugOn)
			logger.debug("playSound: enter player: " + player);
		Context ctx = ISApplication.getAppContext();
		if (ctx == null) {
			logger.fatal("playSound: ctx is null");
			return;
		}
		try {
			AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			if (am.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
				am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_PLAY_SOUND);
			}
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.prepare();
			player.start();
			if (logger.debugOn)
				logger.debug("playSound: return");
		} catch (Exception e) {
			logger.fatalException("playSound: could not play sound: " + e.getMessage(), e);
			player.release();
		}
	}

	@Override
	public void onCreate() {
		if (logger.debugOn)
			logger.debug("onCreate enter: " + (System.currentTimeMillis() - startTime));
		super.onCreate();
		if (AAndroidResManager.getI().getCtx() == null)
			AAndroidResManager.getI().setContext(this.getApplicationContext());
		readMetaData();
	}

	/**
	 * Reads meta data from application metadata in AndroidManifest.xml<br/>
	 * 
	 * <pre>
	 * {@code
	 * <meta-data android:name="RELEASE_OVERWRITE" android:value="true|false"/>
	 * <meta-data android:name="LOGGER_DEBUG" android:value="true|false"/>
	 * <meta-data android:name="LOGGER_INFO" android:value="true|false"/>
	 * <meta-data android:name="REMOTE_CONSOLE" android:value="true|false"/>
	 * }
	 * </pre>
	 */
	protected boolean readMetaData() {
		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			metaData = applicationInfo.metaData;
			applicationName = getApplicationInfo().name;
			release = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			release = true;
		}
		if (metaData != null) {
			release = metaData.getBoolean("RELEASE_OVERWRITE", release);
			Logger.setDebugEnabled(metaData.getBoolean("LOGGER_DEBUG", !release));
			Logger.setInfoEnabled(metaData.getBoolean("LOGGER_INFO", !release));
			Logger.remoteOutput = metaData.getBoolean("REMOTE_CONSOLE", false);
			if (applicationName != null && Logger.remoteOutput) {
				RemoteConsole.getInstance().setPrefix(applicationName);
			}
		}
		else {
			Logger.setDebugEnabled(!release);
			Logger.setInfoEnabled(Logger.isDebugEnabled());
			Logger.remoteOutput = false;
		}
		return release;
	}

	/**
	 * Returns boolean value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public static boolean getMetaDataBoolean(String key, boolean defaultVal) {
		boolean result = defaultVal;
		if (metaData != null) {
			result = metaData.getBoolean(key, defaultVal);
		}
		return result;
	}

	/**
	 * Returns boolean value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public boolean getAppDataBoolean(String key, boolean defaultVal) {
		boolean result = defaultVal;
		if (metaData != null) {
			result = metaData.getBoolean(key, defaultVal);
		}
		return result;
	}

	/**
	 * Returns String value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public static String getMetaDataString(String key, String defaultVal) {
		String result = defaultVal;
		if (metaData != null) {
			String value = metaData.getString(key);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

	/**
	 * Returns String value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public String getAppDataString(String key, String defaultVal) {
		String result = defaultVal;
		if (metaData != null) {
			String value = metaData.getString(key);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

	/**
	 * Returns int value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public static int getMetaDataInt(String key, int defaultVal) {
		int result = defaultVal;
		if (metaData != null) {
			int value = metaData.getInt(key, defaultVal);
			result = value;
		}
		return result;
	}

	/**
	 * Returns int value from meta data
	 * 
	 * @param key
	 * @return
	 */
	public int getAppDataInt(String key, int defaultVal) {
		int result = defaultVal;
		if (metaData != null) {
			int value = metaData.getInt(key, defaultVal);
			result = value;
		}
		return result;
	}

	public DateFormat getDateFormat(Object pobj) {
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("dd-MM-yy: HH:mm:ss", Locale.getDefault());
		return dateFormat;
	}

	public static ISApplication getApplication() {
		if (instance == null)
			throw new IllegalStateException(ISApplication.class.getSimpleName() + ".class:  was not instanciated. Did you specify it in AndroidManaifest.xml");
		return (ISApplication) instance;
	}

	public static Context getAppContext() {
		return getApplication().getApplicationContext();
	}

	/**
	 * Returns the device model string
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		String rc = null;
		try {
			rc = Build.MODEL;
		} catch (Exception e) {
			if (ISApplication.logger.debugOn)
				logger.debugException("getDeviceModel: Could not get Build.MODEL ex: " + e.getMessage(), e);
			rc = "UNKNOWN_MODEL";
		}
		return rc;
	}

	/**
	 * Returns IMEI, or the serial number if it can not be read
	 * 
	 * @return
	 */
	public static String getIMEI() {
		String rc = null;
		try {
			rc = (((TelephonyManager) ISApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()).toUpperCase();
		} catch (Exception ex) {
			if (ISApplication.logger.debugOn)
				logger.debugException("getIMEI: could not get IMEI: " + ex.getMessage(), ex);
			rc = getSerialNumber();
		}
		return rc;
	}

	/**
	 * Returns as serial number.
	 * 
	 * @return
	 */
	public static String getSerialNumber() {
		String androidId = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = Settings.System.getString(getAppContext().getContentResolver(), Settings.System.ANDROID_ID);
		}
		if (androidId == null) {
			try {
				androidId = ContactManager.getInstance().getName();
			} catch (Exception ex) {
			}
		}
		if (androidId == null)
			androidId = "UNKNOWN_SERIALNUMBER";
		return androidId;
	}

	public static int getResourceLayoutId(String name) {
		if (name == null)
			return 0;
		ISApplication ctx = getApplication();
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getResourceId(String name) {
		if (name == null)
			return 0;
		ISApplication ctx = getApplication();
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static int getResourceDrawableId(String name) {
		if (name == null)
			return 0;
		ISApplication ctx = getApplication();
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	/**
	 * Returns string resource found in name
	 * 
	 * @param name
	 * @param defaultVal
	 * @return name == null ? defaultVal : resource value
	 */
	public static String getRessourceText(String name, String defaultVal) {
		if (name == null)
			return defaultVal;
		ISApplication ctx = getApplication();
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		CharSequence res = ctx.getResources().getText(id, defaultVal);
		if (res == null || defaultVal == res || (defaultVal != null && defaultVal.equals(res))) {
			logger.fatal("getRessourceText: no string resource found for name: " + name + " defaultValue: " + defaultVal);
		}
		return res == null ? null : res.toString();
	}

	/**
	 * Returns string resource found in name
	 * 
	 * @param id
	 * @param defaultVal
	 * @return
	 */
	public static String getRessourceText(int id, String defaultVal) {
		ISApplication ctx = getApplication();
		CharSequence res = ctx.getResources().getText(id, defaultVal);
		if (res == null || defaultVal == res || (defaultVal != null && defaultVal.equals(res))) {
			logger.fatal("getRessourceText: no string resource found for id: " + id + " defaultValue: " + defaultVal);
		}
		return res == null ? null : res.toString();
	}

	/**
	 * Returns string resource found in name
	 * 
	 * @param name
	 * @param defaultVal
	 * @param formatArgs
	 * @return name == null or no resource value ? defaultVal : resource value
	 */
	public static String getRessourceText(String name, String defaultVal, Object... formatArgs) {
		if (name == null)
			return defaultVal;
		ISApplication ctx = getApplication();
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		if (id == 0) {
			logger.fatal("getRessourceText: no string resource found for name: " + name + " defaultValue: " + defaultVal);
			return defaultVal;
		}
		String res = ctx.getResources().getString(id, formatArgs);
		if (res == null || defaultVal == res || (defaultVal != null && defaultVal.equals(res))) {
			logger.fatal("getRessourceText: no string resource found for name: " + name + " defaultValue: " + defaultVal);
		}
		return res != null ? res.toString() : defaultVal;
	}

	/**
	 * Returns string resource found in name
	 * 
	 * @param id
	 * @param defaultVal
	 * @param formatArgs
	 * @return
	 */
	public static String getRessourceText(int id, String defaultVal, Object... formatArgs) {
		ISApplication ctx = getApplication();
		String res = ctx.getResources().getString(id, formatArgs);
		if (res == null || defaultVal == res || (defaultVal != null && defaultVal.equals(res))) {
			logger.fatal("getRessourceText: no string resource found for resId: " + id + " defaultValue: " + defaultVal);
		}
		return res != null ? res.toString() : defaultVal;
	}

	/**
	 * Returns the absolute path of the root directory of the shared external device memory of android.<br/>
	 * <br/>
	 * Subclasses may overwrite it to deliver a more specified path
	 * 
	 * @return root data directory of the shared device memory of android.
	 */
	public String getLocalFilePath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path;
	}

	/**
	 * Returns this application name
	 * 
	 * @return
	 */
	public String getAppName() {
		return this.getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	public PropertyBroadcaster getPropertyChangeSupport() {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyBroadcaster(this);
		return propertyChangeSupport;
	}

	public static PropertyBroadcaster getClassPropertyChangeSupport() {
		if (instance != null)
			return instance.getPropertyChangeSupport();
		return new PropertyBroadcaster(ISApplication.class) {
			@Override
			public Object getOwner() {
				return instance != null ? instance.getPropertyChangeSupport().getOwner() : super.getOwner();
			}
		};
	}
}
