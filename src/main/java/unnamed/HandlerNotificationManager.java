/*
 * Lets notifications be requested from any thread: postNotification checks whether it is running
 * on a background thread and, if so, reposts the same call through the supplied Handler. On the
 * other path it builds the notification with NotificationCompat, filling missing title, message
 * and ID extras into the caller's intent. It then chooses between a direct activity PendingIntent
 * and a task stack headed by MainActivity. Foreground messages start from the current activity,
 * and only AToyActivity counts as resumed.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.is.facility.notification.NotificationActivity;
import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.MainActivity;

/**
 * Notification manager that posts notifications from background threads through a Handler.
 */
public class HandlerNotificationManager extends AndroidNotificationManager {
	
	protected final Logger logger = Logger.getLogger(getClass());
	/**
	 * The handler's thread must not be reported as background by BitmapUtils.isBackgroundThread,
	 * otherwise postNotification keeps reposting itself.
	 */
	protected Handler handler;
	
	public HandlerNotificationManager(int icon, String customAction, Handler h) {
	
		super(icon, customAction);
		this.handler = h;
	}

	@Override
	public void showForegroundMessage(String title, String msg) throws NotificationException {
	
		try {
			// The current activity is the context, so no NEW_TASK flag is added; with no activity
			// the message is logged and dropped without an exception.
			Context ctx = AAndroidResManager.getI().getCurrentActivity();
			if (ctx == null) {
				logger.fatal("Can't show foreground message, current activity is null!");
			} else {
				Intent i = null;
				
				if (customAction == null)
					i = new Intent(AAndroidResManager.getI().getCtx(), NotificationActivity.class);
				else
					i = new Intent(customAction);
				// set the params
				i.putExtra(DialogHelper.class.getName() + ".title", title);
				i.putExtra(DialogHelper.class.getName() + ".msg", msg);
				i.putExtra(DialogHelper.class.getName() + ".uniqueMsgID", 1);
				
				ctx.startActivity(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NotificationException("Could not show UserForegroundMsg: -> " + ex.getMessage(), ex);
		}
	}
	
	@Override
	public void postNotification(final Intent intent, final int uniqueMsgID, final String title, final String msg, final boolean playSound)
			throws NotificationException {
	
		// can we directly create this notification, or do we have to ask the ui thread to do so
		if (BitmapUtils.isBackgroundThread()) {
			// we are in a background thread, so let the handler call us again
			handler.post(new Runnable() {
				public void run() {
					try {
						// On the handler's thread this call takes the direct branch; its
						// exceptions cannot reach the original caller.
						postNotification(intent, uniqueMsgID, title, msg, playSound);
					} catch (Exception ex) {
						// The stack trace is attached only when debugOn is set.
						logger.fatalException(
								"showUserBackgroundMessage$handler: could not process: " + ex.getMessage(),
								!logger.debugOn ? null : ex);
						
					}
				}
			});
		} else {
			// we are in a foreground thread, so continue here with creating the notification
			try {
				Context ctx = AAndroidResManager.getI().getCtx();
				ctx = ctx.getApplicationContext();
				// The ticker shows the message, whereas the parent uses the title.
				String tic = msg;
				
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(ctx);
				
				// Adds the back stack for the Intent (but not the Intent itself)
				Intent mainIntent = new Intent(ctx, MainActivity.class);
				// MainActivity sits at the bottom of the back stack, and the clear flags make it
				// start a fresh task when the stack is launched.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				stackBuilder.addNextIntent(mainIntent);
				
				PendingIntent contentIntent = null;
				
				if (intent != null) {
					
					Bundle bundle = intent.getExtras();
					// Unlike the parent, extras are only filled in when missing, so values already
					// set by the caller are kept; a null bundle means none exist yet.
					if (bundle == null || !bundle.containsKey(DialogHelper.class.getName() + ".title")) {
						intent.putExtra(DialogHelper.class.getName() + ".title", title);
					}
					if (bundle == null || !bundle.containsKey(DialogHelper.class.getName() + ".msg")) {
						intent.putExtra(DialogHelper.class.getName() + ".msg", msg);
					}
					if (bundle == null || !bundle.containsKey(DialogHelper.class.getName() + ".uniqueMsgID")) {
						intent.putExtra(DialogHelper.class.getName() + ".uniqueMsgID", uniqueMsgID);
					}
					
					// Adds the Intent that starts the Activity to the top of the stack
					stackBuilder.addNextIntent(intent);
					
					// Intents without a cmd extra launch alone, while those with one launch
					// through the stack so back returns to MainActivity.
					if (intent.getStringExtra("cmd") == null) {
						contentIntent = PendingIntent.getActivity(ctx, uniqueMsgID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						contentIntent = stackBuilder.getPendingIntent(uniqueMsgID, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					}
				} else {
					// With no caller intent, a tap opens MainActivity alone, and no
					// FLAG_UPDATE_CURRENT is added.
					contentIntent = stackBuilder.getPendingIntent(uniqueMsgID, PendingIntent.FLAG_IMMUTABLE);
					logger.fatal("showUserBackgroundMessage: notification intent is null!");
				}
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
				NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// This path takes its small icon from a fixed resource rather than the icon field.
				builder.setSmallIcon(R.drawable.badge_notification_warning);
				builder.setContentText(msg);
				builder.setContentTitle(title);
				builder.setContentIntent(contentIntent);
				builder.setAutoCancel(true);
				builder.setWhen(System.currentTimeMillis());
				// setDefaults replaces all default flags, so without sound no defaults apply;
				// vibration and lights are set explicitly below.
				if (playSound)
					builder.setDefaults(Notification.DEFAULT_SOUND);
				else
					builder.setDefaults(0);
				
				builder.setVibrate(vibratePattern);
				builder.setLights(0xff00ff00, 300, 1000);
				builder.setTicker(tic);
				Notification n = builder.getNotification();
				
				notificationManager.notify(uniqueMsgID, n);
			} catch (Exception ex) {
				throw new NotificationException(
						"Could not show UserBackgroundMsg uniqueMsgID: " + uniqueMsgID + " -> " + ex.getMessage(), ex);
			}
		}
	}
	
	@Override
	public boolean isActivityResumed() {
	
		Activity a = AAndroidResManager.getI().getCurrentActivity();
		boolean isRes = false;
		
		if (a != null) {
			// Any other activity type, or none, counts as not resumed, which sends the inherited
			// showDialog to the notification path.
			if (a instanceof AToyActivity)
				isRes = ((AToyActivity) a).getState() == LifecycleState.RESUME;
		}
		
		return isRes;
	}
}
