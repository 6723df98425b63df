package de.velmevel.toy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

import de.velmevel.is.ARemoteAppPortalISApplication;
import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.irl.IntroActivity;
import de.velmevel.toy.activity.irl.MergeUserAccountActivity;
import de.velmevel.toy.domain.ToyUser;

import org.json.JSONObject;

import unnamed.AbstractRefreshable;
import unnamed.AppDefinitionLoader;
import unnamed.AppLog;
import unnamed.DaoManager;
import unnamed.HandlerHtmlUIManager;
import unnamed.HandlerNotificationManager;
import unnamed.HtmlUIManager;
import unnamed.LogFilterConfig;
import unnamed.Logger;
import unnamed.NotificationException;
import unnamed.PersistenceException;
import unnamed.PersistenceManagerProvider;
import unnamed.PropertyAccessor;
import unnamed.SharedPreferencesPropertyAccessor;
import unnamed.ToyError;
import unnamed.ValueDescriptor;

/**
 * The toy application: portal settings, the logged-in user's auth token, the app wide spice manager and the handling of
 * messages that reach the app by push, refresh or link.
 */
public class ToyApplication extends ARemoteAppPortalISApplication {

	/** Intent action of the in-app notifications, see NotificationActivity2 */
	public static final String NOTIFY_ACTION = "de.velmevel.toy.intent.NOTIFY";

	/** False in debug builds (manifest release flag) */
	public static boolean releaseBuild = true;

	/** False when not running against the production portal (manifest release flag) */
	public static boolean production = true;

	protected static ValueDescriptor<String> settingsPushRegistrationId = new ValueDescriptor<String>("SETTINGS_PUSH_REGISTRATION_ID", "", getClassPropertyChangeSupport());

	protected static ValueDescriptor<String> lastInstalledAppVersion = new ValueDescriptor<String>("LAST_INSTALLED_APP_VERSION", "", getClassPropertyChangeSupport());

	protected static HtmlUIManager uiManager;

	protected PropertyAccessor persistenceManager;

	protected SpiceManager globalSpiceManager;

	static {
		// the toy app's loggers leave out the debug output of its busiest classes
		Logger.defaultLoggerClass = LogFilterConfig.class;
	}

	public static ToyApplication getI() {
		return (ToyApplication) getApplication();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		releaseBuild = production = isRelease();
		AppLog.getSettings().setLevel(Logger.isDebugEnabled() ? Log.VERBOSE : Log.WARN);
		persistenceManager = new SharedPreferencesPropertyAccessor(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
		PersistenceManagerProvider.setManager(persistenceManager);
		new HandlerNotificationManager(R.drawable.badge_notification_warning, NOTIFY_ACTION, new Handler());
		uiManager = new HandlerHtmlUIManager();
		try {
			persistenceManager.restoreProperty(settingsPushRegistrationId, "");
			persistenceManager.restoreProperty(lastInstalledAppVersion, "");
			initState();
		} catch (PersistenceException e) {
			logger.fatalException("onCreate: could not restore the settings: " + e.getMessage(), e);
		}
	}

	@Override
	protected PropertyAccessor getPersistenceManager() {
		return persistenceManager;
	}

	/**
	 * Version of the installed app, its version name with _ in place of the dots (3_3_3)
	 */
	public static String getAppVersion() {
		try {
			return getI().getPackageManager().getPackageInfo(getI().getPackageName(), 0).versionName.replaceAll("\\.", "_");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Version (with dots) of the app that last ran its data update
	 */
	public String getLastInstalledAppVersion() {
		return lastInstalledAppVersion.getValue();
	}

	public void setLastInstalledAppVersion(String version) {
		lastInstalledAppVersion.setValue(version);
	}

	public static ValueDescriptor<String> getSettingsPushRegistrationId() {
		return settingsPushRegistrationId;
	}

	public synchronized SpiceManager getGlobalSpiceManager() {
		if (globalSpiceManager == null) {
			globalSpiceManager = new SpiceManager(UncachedSpiceService.class);
			globalSpiceManager.start(getApplicationContext());
		}
		return globalSpiceManager;
	}

	/**
	 * The app's HTML GUI, served on its own port from onCreate on
	 */
	public static HtmlUIManager getUIManager() {
		return uiManager;
	}

	@Override
	public String createUrl(String method) {
		return getPortalBaseUrl() + method;
	}

	@Override
	public String getUserAuthToken() {
		return ToyUser.getI().getToken();
	}

	@Override
	public boolean isUserAuthTokenSet() {
		String token = getUserAuthToken();
		return token != null && token.length() > 0;
	}

	@Override
	public String getUserAuthGetParamName() {
		return "token";
	}

	@Override
	public String getUserAuthGetParamValue() {
		return getUserAuthToken();
	}

	@Override
	public String _getkey() {
		return getAppDataString("PORTAL_KEY", "");
	}

	@Override
	public String getLocalFilePath() {
		return getFilesDir().getAbsolutePath();
	}

	@Override
	public String getRemoteAppName() {
		return getString(R.string.app_name);
	}

	@Override
	public void loadOK(AppDefinitionLoader appDefIntLoader) {
		if (logger.debugOn)
			logger.debug("loadOK: app definition loaded");
	}

	@Override
	public boolean shouldHandleLoadErrorAccount(AppDefinitionLoader appDefIntLoader, String cause) {
		return true;
	}

	/**
	 * The toy app works without the app definition, so a network error is not shown
	 */
	@Override
	public boolean shouldHandleLoadErrorNetwork(AppDefinitionLoader appDefIntLoader, String cause) {
		return false;
	}

	/**
	 * Logs the user out: the user id and token and the user's local data are cleared, and the entry screen shows.
	 */
	@Override
	public void unregisterDevice(AppDefinitionLoader appDefIntLoader, String details) {
		if (logger.debugOn)
			logger.debug("unregisterDevice: details: " + details);
		ToyUser.getI().setUserID(null);
		DaoManager.getInstance().deleteDb();
		Intent intent = new Intent(this, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Handles a message that came by push or refresh: new data is fetched, and the alert shown as a notification that
	 * opens the main screen with the message's cmd.
	 */
	public boolean handleMessageData(String cmd, JSONObject data, Context ctx, String alertMsg) {
		if (logger.debugOn)
			logger.debug("handleMessageData: cmd: " + cmd + " data: " + data + " alertMsg: " + alertMsg);
		if (!isUserAuthTokenSet())
			return false;
		AbstractRefreshable.getInstance().tryRefresh(false, null);
		if (alertMsg != null) {
			Intent intent = new Intent(ctx == null ? this : ctx, MainActivity.class);
			intent.putExtra("cmd", cmd);
			if (data != null)
				intent.putExtra("data", data.toString());
			try {
				HandlerNotificationManager.getInstance().postNotification(intent, cmd == null ? 0 : cmd.hashCode(), getRemoteAppName(), alertMsg, true);
			} catch (NotificationException e) {
				logger.fatalException("handleMessageData: could not show: " + alertMsg, logger.debugOn ? e : null);
			}
		}
		return true;
	}

	/**
	 * Handles a link that opened the app. A link with a code (rc) merges that account into the logged-in one.
	 * 
	 * @return true if the link was handled
	 */
	public boolean handleMessageData(Uri uri, Context ctx) {
		if (uri == null || uri.getQueryParameter("rc") == null || !isUserAuthTokenSet())
			return false;
		Context context = ctx == null ? this : ctx;
		Intent intent = new Intent(context, MergeUserAccountActivity.class);
		intent.setData(uri);
		if (ctx == null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Text of a server error in the app's words: the known message of its error code, else the server's description
	 */
	public static String i18nErrorDesc(ToyServerException error) {
		ToyError toyError = ToyError.fromCode(error.getErrorCode());
		return toyError != null ? toyError.toString() : error.getErrorDesc();
	}

	public static void i18n(ToyServerException error) {
		error.setErrorDesc(i18nErrorDesc(error));
	}
}
