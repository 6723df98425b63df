package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import de.velmevel.toy.activity.irl.RegisterRequestCodeActivity;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Copies the address book's contacts (name, first phone number, first email) into the user table
 * as non-TOY users with source ADDRESSBOOK and the contact id as source id. Runs in the background
 * inside one session transaction (FriendsSyncManager may commit parts of it early), then sets the
 * fetching flag back to false and runs the optional finished callback on the main thread.
 */
public class AddressBookUserSync extends AsyncTask<Void, Void, Integer> {

	protected final Logger log = Logger.getLogger(getClass());

	protected final ContentResolver resolver;
	protected final Runnable finishedCallback;
	protected final Callback<Boolean> fetching;

	public AddressBookUserSync(ContentResolver resolver, Runnable finishedCallback, Callback<Boolean> fetching) {
		this.resolver = resolver;
		this.finishedCallback = finishedCallback;
		this.fetching = fetching;
	}

	/**
	 * The address book data the sync reads; observe it to resync on changes.
	 */
	public static Uri getDataContentUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	public void startSync() {
		execute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			return sync();
		} catch (Exception e) {
			log.warn("doInBackground: address book sync failed: " + e.getMessage(), log.debugOn ? e : null);
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer count) {
		if (log.debugOn)
			log.debug("onPostExecute: users synced: " + count);
		fetching.setValue(false);
		if (finishedCallback != null)
			finishedCallback.run();
	}

	/**
	 * Returns the number of contacts written.
	 */
	protected int sync() {
		Map<Long, User> contacts = readContacts();

		DaoSession session = DaoManager.getInstance().getDaoSession();
		UserDao userDao = session.getUserDao();

		// user ids of earlier synced address book users, by contact id
		Map<String, Long> known = new HashMap<String, Long>();
		Cursor cursor = userDao.getDatabase().rawQuery("SELECT " + UserDao.Properties.UserID.columnName + ", "
				+ UserDao.Properties.UserSourceId.columnName + " FROM " + UserDao.TABLENAME + " WHERE "
				+ UserDao.Properties.UserSource.columnName + " = ?", new String[] { User.SRC_ADDRESSBOOK });
		try {
			while (cursor.moveToNext())
				known.put(cursor.getString(1), cursor.getLong(0));
		} finally {
			cursor.close();
		}

		session.beginTransaction();
		try {
			for (Map.Entry<Long, User> entry : contacts.entrySet()) {
				String sourceId = "" + entry.getKey();
				Long userId = known.get(sourceId);
				User contact = entry.getValue();
				User user = userId == null ? null : userDao.load(userId);
				if (user == null)
					user = findToyUser(userDao, contact);
				// a contact that is a TOY user keeps the profile the server sent
				if (user != null && !user.getNotAToyUser())
					continue;
				if (user == null)
					user = new User();
				user.setFirstName(contact.getFirstName());
				user.setLastName(contact.getLastName());
				user.setPhone(contact.getPhone());
				user.setEmail(contact.getEmail());
				user.setUserSource(User.SRC_ADDRESSBOOK);
				user.setUserSourceId(sourceId);
				user.setNotAToyUser(true);
				userDao.insertOrReplace(user);
			}
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
		return contacts.size();
	}

	/**
	 * The TOY user with the contact's phone number or email, or null.
	 */
	protected User findToyUser(UserDao userDao, User contact) {
		if (contact.getPhone() == null && contact.getEmail() == null)
			return null;
		QueryBuilder<User> q = userDao.queryBuilder()
				.whereOr(UserDao.Properties.NotAToyUser.isNull(), UserDao.Properties.NotAToyUser.eq(false));
		if (contact.getPhone() != null && contact.getEmail() != null)
			q.whereOr(UserDao.Properties.Phone.eq(contact.getPhone()), UserDao.Properties.Email.eq(contact.getEmail()));
		else if (contact.getPhone() != null)
			q.where(UserDao.Properties.Phone.eq(contact.getPhone()));
		else
			q.where(UserDao.Properties.Email.eq(contact.getEmail()));
		List<User> found = q.limit(1).list();
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Name, first phone number and first email of each contact, by contact id.
	 */
	protected Map<Long, User> readContacts() {
		Map<Long, User> contacts = new LinkedHashMap<Long, User>();
		Cursor cursor = resolver.query(getDataContentUri(), new String[] { ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
				ContactsContract.Data.DATA3 }, ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)", new String[] {
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);
		if (cursor == null)
			return contacts;
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				String mimeType = cursor.getString(1);
				User user = contacts.get(contactId);
				if (user == null) {
					user = new User();
					contacts.put(contactId, user);
				}
				if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// DATA2 is the given name, DATA3 the family name
					user.setFirstName(cursor.getString(3));
					user.setLastName(cursor.getString(4));
				} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					if (user.getPhone() == null) {
						// in the server's form ("0049…") as registration sends it, read in the device's country; as typed
						// if it is no valid number there
						String phone = RegisterRequestCodeActivity.formatPhoneNumber(cursor.getString(2), Locale.getDefault().getCountry());
						user.setPhone(phone != null ? phone : cursor.getString(2));
					}
				} else if (user.getEmail() == null) {
					user.setEmail(cursor.getString(2));
				}
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}
