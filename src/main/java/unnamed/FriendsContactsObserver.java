/*
 * Watches for content changes and, on every notification, has FriendsManager refetch non-TOY users
 * through the application's content resolver. The one-argument onChange forwards to the
 * two-argument form with a null URI, so both notification paths do the same refetch.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.bl.FriendsManager;

public class FriendsContactsObserver extends ContentObserver {
    protected Logger log = Logger.getLogger(getClass());

    public FriendsContactsObserver(Handler handler) {
        super(handler);
        if (log.debugOn) {
            log.debug("constructor");
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (log.debugOn) {
            log.debug("onChange: selfChange: " + selfChange + " uri: " + uri);
        }
        // The application context is used rather than one passed in, so the observer holds no
        // reference to any component.
        ContentResolver contentResolver = ISApplication.getAppContext().getContentResolver();
        FriendsManager.getI().fetchNoneTOYUsers(contentResolver);
    }
}
