package unnamed;

import android.database.Cursor;
import android.provider.ContactsContract;

import de.velmevel.is.ISApplication;

/**
 * Reads the device owner's own contact ("me" profile) from the address book.
 */
public class ContactManager {

    protected static ContactManager instance;

    public static ContactManager getInstance() {
        if (instance == null)
            instance = new ContactManager();
        return instance;
    }

    /**
     * Display name of the owner's profile contact, or null if there is none.
     */
    public String getName() {
        Cursor cursor = ISApplication.getAppContext().getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
