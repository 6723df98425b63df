package de.velmevel.toy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.ThoughtThreadActivity_;

import unnamed.AbstractRefreshable;
import unnamed.DeliveryStatus;
import unnamed.DeviceTokenRequest;
import unnamed.HandlerNotificationManager;
import unnamed.Logger;
import unnamed.NotificationActivity2;
import unnamed.TrackingRequest;

/**
 * Receives the push messages (GCM) of the server. The registration id is sent to the server as the
 * device token. A message triggers a refresh and is shown as an in-app banner by the resumed
 * screen, or as a system notification that opens the screen its cmd names.
 */
public class GCMIntentService extends GCMBaseIntentService {

	protected static final Logger log = Logger.getLogger(GCMIntentService.class);

	/** Project number of the GCM sender (placeholder) */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** Push extras holding ids; they arrive as strings and are passed on as longs */
	protected static final String[] ID_EXTRAS = { "THOUGHT_ID", "diaryId", "diaryUid", "diaryEntryId" };

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Registers the device for push messages if it has no registration id yet, or sends the id to
	 * the server if the server does not have this one yet.
	 */
	public static void registerIfNeeded(Context ctx) {
		String regId = GCMRegistrar.getRegistrationId(ctx);
		if (regId == null || regId.length() == 0) {
			GCMRegistrar.register(ctx, SENDER_ID);
		} else if (!regId.equals(ToyApplication.getSettingsPushRegistrationId().getValue())) {
			new DeviceTokenRequest(regId, "setDeviceToken").sendDeviceToken();
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (log.debugOn)
			log.debug("onRegistered: registrationId: " + registrationId);
		new DeviceTokenRequest(registrationId, "setDeviceToken").sendDeviceToken();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (log.debugOn)
			log.debug("onUnregistered: registrationId: " + registrationId);
		ToyApplication.getSettingsPushRegistrationId().set("");
	}

	@Override
	protected void onError(Context context, String errorId) {
		log.fatal("onError: errorId: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Bundle extras = message.getExtras();
		if (log.debugOn)
			log.debug("onMessage: extras: " + extras);
		if (extras == null || !ToyApplication.getI().isUserAuthTokenSet())
			return;

		final String cmd = extras.getString("cmd");
		final String alert = extras.getString("alert");
		final Intent intent = new Intent(context, getTargetActivity(cmd));
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String)
				intent.putExtra(key, (String) value);
		}
		for (String key : ID_EXTRAS) {
			String value = extras.getString(key);
			if (value != null) {
				try {
					intent.putExtra(key, Long.valueOf(value));
				} catch (NumberFormatException ex) {
					log.fatal("onMessage: " + key + " is no number: " + value);
				}
			}
		}
		TrackingRequest.sendTrackableFromIntent(intent, DeliveryStatus.DELIVERED);

		// new data is waiting on the server: marked as asked for, the refresh runs within 24 hours of the last one too
		AbstractRefreshable.getInstance().resetRefresh();
		AbstractRefreshable.getInstance().tryRefresh(false, null);

		if (alert == null)
			return;
		try {
			Activity current = AAndroidResManager.getI().getCurrentActivity();
			if (current instanceof NotificationActivity2 && HandlerNotificationManager.getInstance().isActivityResumed()) {
				final NotificationActivity2 activity = (NotificationActivity2) current;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.onReceiveNotification(intent, alert);
					}
				});
			} else {
				HandlerNotificationManager.getInstance().postNotification(intent, cmd == null ? 0 : cmd.hashCode(),
						ToyApplication.getI().getRemoteAppName(), alert, true);
			}
		} catch (Exception ex) {
			log.fatalException("onMessage: could not show: " + alert, log.debugOn ? ex : null);
		}
	}

	/**
	 * The screen a message opens: the thought thread for thought commands, the diary for diary
	 * commands, else the main screen.
	 */
	protected static Class<?> getTargetActivity(String cmd) {
		if (cmd != null && cmd.startsWith("thought/"))
			return ThoughtThreadActivity_.class;
		if (cmd != null && (cmd.startsWith("diary/") || cmd.startsWith("diaryEntry/")))
			return DiaryShowActivity_.class;
		return MainActivity.class;
	}
}
