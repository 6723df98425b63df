package unnamed;

/**
 * Shows messages to the user: as a dialog while an activity is in front, else as a notification.
 * The platform part is done by the subclass; the last created instance is the shared one.
 *
 * @param <T> type of the object that opens the message when the notification is touched
 */
public abstract class DialogHelper<T> {

	protected static DialogHelper<?> instance;

	protected DialogHelper() {
		instance = this;
	}

	public static DialogHelper<?> getInstance() throws NotificationException {
		if (instance == null) {
			throw new NotificationException("you need to create a DialogHelper instance");
		}
		return instance;
	}

	/**
	 * Shows a message in the notification bar.
	 */
	public abstract void showMessage(String title, String msg) throws NotificationException;

	public abstract void postNotification(T intent, int uniqueMsgID, String title, String msg, boolean playSound) throws NotificationException;

	/**
	 * Shows the message in an activity of its own.
	 */
	public abstract void showForegroundMessage(String title, String msg) throws NotificationException;

	public abstract boolean isActivityResumed();

	/**
	 * Shows a dialog with the buttons of listener if an activity is in front, else a notification.
	 */
	public abstract void showDialog(String title, String msg, MessageDialogListener listener, boolean playSoundOnDialogOpen) throws NotificationException;

	public abstract boolean isDialogShowing();

	public void showDialog(String title, String msg, MessageDialogListener listener) throws NotificationException {
		showDialog(title, msg, listener, false);
	}

	/**
	 * Dialog with an OK button only.
	 */
	public void showDialog(String title, String msg) throws NotificationException {
		showDialog(title, msg, new AlertOptions(), false);
	}

	public void showMessage(String title, String msg, AlertOptions options) throws NotificationException {
		showDialog(title, msg, options, false);
	}

	public void showMessage(String title, String msg, AlertOptions options, boolean playSound) throws NotificationException {
		showDialog(title, msg, options, playSound);
	}

	public void showAlert(String title, String msg, AlertOptions options) throws NotificationException {
		showDialog(title, msg, options, false);
	}

	public void showMessageDialog(String title, String msg, MessageDialogListener listener, boolean playSound) throws NotificationException {
		showDialog(title, msg, listener, playSound);
	}

	public void showPopup(String title, String msg, MessageDialogListener listener, boolean playSound) throws NotificationException {
		showDialog(title, msg, listener, playSound);
	}

	public void showUserForegroundMessage(String title, String msg, AlertOptions options, boolean playSound) throws NotificationException {
		showDialog(title, msg, options, playSound);
	}

	public void showNotification(String title, String msg) throws NotificationException {
		showMessage(title, msg);
	}

	/**
	 * True while an activity is in front to show a dialog.
	 */
	public boolean isAvailable() {
		return isActivityResumed();
	}

	public boolean isUserForegroundMessagePossible() {
		return isActivityResumed();
	}

	/**
	 * While a dialog is showing no further foreground message is shown.
	 */
	public boolean isForegroundMessageSuppressed() {
		return isDialogShowing();
	}
}
