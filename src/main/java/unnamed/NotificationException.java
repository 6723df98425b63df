package unnamed;

/**
 * Thrown when a message or notification could not be shown to the user.
 */
public class NotificationException extends Exception {
	
	/**
	 * ex becomes the cause, so its stack trace is kept.
	 */
	public NotificationException(String msg, Exception ex) {
	
		super(msg, ex);
	}

	public NotificationException(String msg) {

		super(msg);
	}
}
