/*
 * Shows user messages on Android as status-bar notifications, as a started activity, or as an
 * AlertDialog over the current activity. showMessage and showNotification build an Intent with
 * title, message and ID extras and pass it to postNotification, which wraps it in a PendingIntent
 * and posts it under that ID. showDialog checks isActivityResumed first and falls back to a
 * notification with ID 1 when no activity is resumed. The dialog is shown on the UI thread and
 * stored in the field that isDialogShowing reads.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.velmevel.is.ISApplication;
import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.is.facility.notification.NotificationActivity;

/**
 * Android implementation of DialogHelper that shows notifications and dialogs.
 */
public class AndroidNotificationManager extends DialogHelper<Intent> {
	
	protected final Logger log = Logger.getLogger(getClass());
	
	/**
	 * When set, intents are built from this action string; null means they target
	 * NotificationActivity explicitly.
	 */
	protected String customAction;
	protected int icon;
	/**
	 * Vibration timings in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
	 */
	protected long[] vibratePattern = { 0, 100, 200, 300 };
	/**
	 * Last dialog created by showDialog, assigned on the UI thread.
	 */
	protected AlertDialog dialog;
	
	public AndroidNotificationManager(int icon, String customAction) {
		
		// A null action leaves the field at its default null.
		if (customAction != null) {
			this.customAction = customAction;
		}
		this.icon = icon;
	}
	
	/**
	 * The cast throws ClassCastException if the shared DialogHelper instance is another subclass.
	 */
	public static AndroidNotificationManager getInstance() throws NotificationException {
		
		if (instance == null) {
			throw new NotificationException("you need to set AndroidNotificationManager instance");
		}
		return (AndroidNotificationManager) instance;
	}
	
	@Override
	public void showMessage(String title, String msg) throws NotificationException {
		
		// Every message here uses ID 1, so each new one replaces the previous notification rather
		// than stacking.
		showNotification(1, title, msg);
	}
	
	/**
	 * Specify the notification you need, by specifying the uniqueID of it.
	 * 
	 * @param uniqueMsgID
	 * @param title
	 * @param msg
	 */
	public void showNotification(int uniqueMsgID, String title, String msg) throws NotificationException {
		
		Intent i = null;
		
		if (customAction == null)
			i = new Intent(AAndroidResManager.getI().getCtx(), NotificationActivity.class);
		else
			i = new Intent(customAction);
		
		// Keys are prefixed with DialogHelper's class name; postNotification updates extras only
		// under these exact keys.
		i.putExtra(DialogHelper.class.getName() + ".title", title);
		i.putExtra(DialogHelper.class.getName() + ".msg", msg);
		i.putExtra(DialogHelper.class.getName() + ".uniqueMsgID", uniqueMsgID);
		
		postNotification(i, uniqueMsgID, title, msg, true);
	}
	
	@Override
	public void postNotification(Intent intent, int uniqueMsgID, String title, String msg, boolean playSound) throws NotificationException {
		
		try {
			Context ctx = AAndroidResManager.getI().getCtx();
			// the title is used as ticker text, android shows it only at the beginning
			// (mini popup or simple vibrate or sound)
			Notification notification = new Notification(icon, title, System.currentTimeMillis());
			
			// Sound is added only on request, and DEFAULT_VIBRATE is cleared so the custom
			// vibratePattern applies instead of the system default.
			if (playSound)
				notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			notification.vibrate = vibratePattern;
			// Green LED blinking 300 ms on and 1000 ms off; FLAG_SHOW_LIGHTS makes these values
			// take effect.
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			
			// If the user has clicked on the notification, open the Activity created from intent
			Context appCtx = ctx.getApplicationContext();
			// update the extras already present on the intent
			if (intent.getExtras().containsKey(DialogHelper.class.getName() + ".title"))
				intent.putExtra(DialogHelper.class.getName() + ".title", title);
			// Extras are overwritten only when the key already exists, so an intent without these
			// keys is posted as given.
			if (intent.getExtras().containsKey(DialogHelper.class.getName() + ".msg"))
				intent.putExtra(DialogHelper.class.getName() + ".msg", msg);
			if (intent.getExtras().containsKey(DialogHelper.class.getName() + ".uniqueMsgID"))
				intent.putExtra(DialogHelper.class.getName() + ".uniqueMsgID", uniqueMsgID);
			
			// The PendingIntent to launch our activity if the user selects this notification
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, uniqueMsgID, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Set the info for the views that show in the notification panel
			notification.setLatestEventInfo(appCtx, title, msg, contentIntent);
			
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// The same uniqueMsgID replaces an existing notification, and FLAG_UPDATE_CURRENT
			// refreshes extras of a PendingIntent already registered under that request code.
			mNotificationManager.notify(uniqueMsgID, notification);
		} catch (Exception ex) {
			throw new NotificationException("Could not show UserBackgroundMsg uniqueMsgID: " + uniqueMsgID + " -> " + ex.getMessage(),
					ex);
		}
	}
	
	@Override
	public void showForegroundMessage(String title, String msg) throws NotificationException {
		
		try {
			final Context ctx = AAndroidResManager.getI().getCtx();
			Intent i = null;
			
			if (customAction == null)
				i = new Intent(AAndroidResManager.getI().getCtx(), NotificationActivity.class);
			else
				i = new Intent(customAction);
			// set the params
			i.putExtra(DialogHelper.class.getName() + ".title", title);
			i.putExtra(DialogHelper.class.getName() + ".msg", msg);
			i.putExtra(DialogHelper.class.getName() + ".uniqueMsgID", 1);
			// Needed because startActivity is called on a context that need not be an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		} catch (Exception ex) {
			throw new NotificationException("Could not show UserForegroundMsg: -> " + ex.getMessage(), ex);
		}
	}
	
	@Override
	public boolean isActivityResumed() {
		
		Activity a = AAndroidResManager.getI().getCurrentActivity();
		boolean isRes = false;
		
		if (a != null) {
			// Other activity types are probed for a public no-argument getState; any lookup or
			// invocation failure leaves the result false.
			if (a instanceof BaseActivity) {
				isRes = ((BaseActivity) AAndroidResManager.getI().getCurrentActivity()).getState() == LifecycleState.RESUME;
			} else {
				// try by reflection
				try {
					// Compared by reference, so getState must return the RESUME constant itself.
					isRes = a.getClass().getMethod("getState").invoke(a) == LifecycleState.RESUME;
				} catch (Exception e) {
				}
			}
		}
		
		return isRes;
	}
	
	@Override
	public void showDialog(final String title, final String msg, final MessageDialogListener listener, boolean playSoundOnDialogOpen)
			throws NotificationException {
		
		try {
			// if activity is not visible, show background message
			if (!isActivityResumed()) {
				showNotification(1, title, msg);
			} else {
				Activity a = AAndroidResManager.getI().getCurrentActivity();
				
				// The current activity is read again after the resumed check; if it is null the
				// message still goes out as a notification.
				if (a == null) {
					showNotification(1, title, msg);
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(a);
					
					// The listener is used here, so a null listener makes this fail and is
					// rethrown as NotificationException.
					builder.setTitle(title).setMessage(msg).setCancelable(listener.isCancelable());
					
					if (listener.getPositiveText() != null)
						builder.setPositiveButton(listener.getPositiveText(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick();
							}
						});
					
					if (listener.getNegativeText() != null)
						builder.setNegativeButton(listener.getNegativeText(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick();
							}
						});
					
					// Create and show run later on the UI thread, so isDialogShowing may still
					// report the previous dialog right after this call returns.
					a.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AlertDialog alert = builder.create();
							AndroidNotificationManager.this.dialog = alert;
							alert.show();
							listener.onShown(alert);
						}
					});
					// Sound is requested right after posting, not after the dialog appears;
					// playback failures are ignored.
					try {
						if (playSoundOnDialogOpen)
							ISApplication.playSound();
					} catch (Exception ex) {
						
					}
				}
			}
		} catch (Exception ex) {
			throw new NotificationException("Could not show UserForegroundMsg: -> " + ex.getMessage(), ex);
		}
	}
	
	public int getIcon() {
		return icon;
	}
	
	@Override
	public boolean isDialogShowing() {
		// False until showDialog has created a dialog, then tracks whether that last one is still
		// showing.
		return dialog == null ? false : dialog.isShowing();
	}
}
