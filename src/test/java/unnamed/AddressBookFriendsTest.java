/*
 * Checks how contact sync uses the phone's address book together with the stub server. The nested
 * AddressBook provider serves rows for the contacts data URI, and the main screen stores each
 * contact as a local user. A server profile then takes over the contact that has the same number.
 * A second test checks the birthday notification for a friend, and that opening the friend's
 * profile marks it read both locally and on the server. Setup starts a fresh process and a stub
 * server, empties the address book, registers one user and logs another in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.MainScreenTest;
import de.velmevel.toy.activity.UserActivity;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookFriendsTest {

	/** the phone's address book: name and phone number of each contact */
	public static class AddressBook extends ContentProvider {
		/**
		 * The rows are static, so every provider instance serves the same rows. logIn clears them
		 * before each test.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		static void add(long contactId, String firstName, String lastName, String phone) {
			// Each contact becomes two rows with the same contact id: a structured-name row and a
			// phone row. addRow places values by position and throws if the count differs from the
			// number of columns. The app's projection must therefore have these five columns in
			// this order.
			rows.add(new Object[] { contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, firstName + " " + lastName, firstName, lastName });
			rows.add(new Object[] { contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, null, null });
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only the contacts data URI is answered; every other URI gets null.
			if (!uri.equals(ContactsContract.Data.CONTENT_URI))
				return null;
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static final String BOBS_PHONE = "00491701111111";

	StubServer server;
	JsonNode bob;
	ToyUser me;

	@Before
	public void logIn() throws Exception {
		MainScreenTest.freshProcess();
		server = AppStarter.startServer();
		AddressBook.rows.clear();
		// Registers the provider under the contacts authority, so ContactsContract URIs resolve to
		// it.
		Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
		bob = AppStarter.register(server, BOBS_PHONE, "Bob");
		me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static List<User> usersWithPhone(String phone) {
		// Finds the local users stored under a phone number, which is already normalised.
		return DaoManager.getInstance().getDaoSession().getUserDao().queryBuilder().where(UserDao.Properties.Phone.eq(phone)).list();
	}

	@Test
	public void contactsAreMatchedWithTheServersUsersAndKeptInStep() throws Exception {
		// numbers as typed into the address book; Dora has no account
		AddressBook.add(1, "Bobby", "Contact", "+49 170 1111111");
		// "+49 (170) 999-9999" must be stored as 00491709999999, which the next line waits for.
		AddressBook.add(2, "Dora", "Friend", "+49 (170) 999-9999");
		MainActivity main = MainScreenTest.openMainScreen().get();
		assertTrue(MainScreenTest.waitFor(() -> usersWithPhone("00491709999999").size() == 1));
		// Before any refresh, the contact with the registered user's number is still stored as not
		// a user of the app.
		assertTrue(usersWithPhone(BOBS_PHONE).get(0).getNotAToyUser());

		// Bob writes; the refresh brings his profile, which takes over the contact with his number
		MainScreenTest.sendThought(server, bob, me.getUserID(), "hi");
		main.onRefreshRequest(null);
		long bobId = bob.get("uid").asLong();
		assertTrue(MainScreenTest.waitFor(() -> usersWithPhone(BOBS_PHONE).get(0).getUserID() == bobId));
		// Exactly one row per number remains, so the server profile replaced the contact instead
		// of adding a second row.
		assertEquals(1, usersWithPhone(BOBS_PHONE).size());

		// a new contact in the address book is taken over; Bob stays the server's user
		AddressBook.add(3, "Eve", "Later", "00491708888888");
		// Notifying a change on the data URI makes the app read the address book again.
		main.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
		assertTrue(MainScreenTest.waitFor(() -> usersWithPhone("00491708888888").size() == 1));
		User bobNow = usersWithPhone(BOBS_PHONE).get(0);
		assertEquals("Bob", bobNow.getFirstName());
		assertFalse(bobNow.getNotAToyUser());
		assertEquals(1, usersWithPhone(BOBS_PHONE).size());
		assertTrue(usersWithPhone("00491709999999").get(0).getNotAToyUser());
	}

	@Test
	public void aFriendsBirthdayIsAnnouncedAndMarkedReadWhenHisProfileIsOpened() throws Exception {
		Calendar born = Calendar.getInstance();
		// A birthday 30 years back from now falls on today's date.
		born.add(Calendar.YEAR, -30);
		AppStarter.post(server, "toy/33/user/updateProfile", "{\"uid\":" + bob.get("uid") + ",\"token\":" + bob.get("token")
				+ ",\"birthday\":" + born.getTimeInMillis() + "}");
		MainScreenTest.sendThought(server, bob, me.getUserID(), "hi");
		MainActivity main = MainScreenTest.openMainScreen().get();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted from background sync, so the test polls for it.
		assertTrue(MainScreenTest.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
		Notification birthday = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Bob has a birthday today!", birthday.tickerText.toString());
		assertEquals(1, FriendsSyncManager.getI().getFriendshipsWithUnreadBirthdayState().size());

		// a long tap on Bob in the friends list opens his profile, which marks the birthday read
		main.onFriendlistRequest(null);
		ListView users = (ListView) main.findViewById(de.velmevel.toy.R.id.FriendsList_lv);
		assertTrue(MainScreenTest.waitFor(() -> MainScreenTest.rowOf(users, bob.get("uid").asLong()) != null));
		int bobAt = MainScreenTest.positionOf(users, bob.get("uid").asLong());
		// The listener is called directly with the row's position as both position and id.
		users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(bobAt), bobAt, bobAt);
		Intent profile = shadowOf(main).getNextStartedActivity();
		// Setting up the profile activity from the captured intent is what marks the birthday
		// read.
		AppStarter.shown(Robolectric.buildActivity(UserActivity.class, profile).setup());
		assertTrue(MainScreenTest.waitFor(() -> FriendsSyncManager.getI().getFriendshipsWithUnreadBirthdayState().isEmpty()));
		JsonNode refresh = AppStarter.post(server, "toy/33/refresh/getRefresh", "{\"uid\":" + me.getUserID() + ",\"token\":\""
				+ me.getToken() + "\",\"sinceTimestamp\":0}");
		// After the birthday is marked read, a full refresh since timestamp 0 lists no friend uids
		// under birthdays.
		assertEquals(0, refresh.get("birthdays").get("friendUids").size());
	}
}
