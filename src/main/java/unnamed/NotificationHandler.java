package unnamed;

import android.content.Intent;

/**
 * A screen that can handle an incoming notification itself instead of showing the default banner.
 */
public interface NotificationHandler {

	/**
	 * @return true if the notification was handled
	 */
	boolean handleNotification(Intent extras, String message);
}
