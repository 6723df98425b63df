/*
 * Robolectric tests of the timeline of thoughts exchanged with one friend. The setup has Bob send
 * Anna two thoughts and Anna send one back, and then lets the app refresh so all three are stored
 * locally. timelineWithBob opens the activity with Bob's stored User passed as a parcelable, texts
 * reads the adapter, and stateOnServer reads one thought's state from the server. The tests check
 * the newest-first order, a title with a percent sign, and deleting one's own thought by swiping.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import unnamed.DaoManager;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	StubServer server;
	JsonNode bob;
	ToyUser anna;

	@Before
	public void startServer() throws Exception {
		server = WriteThoughtTest.startWithFriends();
		bob = AppStarter.register(server, "00491722222222", "Bob");
		anna = AppStarter.loginNewUser(server, "00491711111111", "Anna");
		WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "first");
		WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "second");
		// Anna's thought goes through the API using her app token, and Bob's uid comes from his
		// registration result.
		WriteThoughtTest.sendThought(server, WriteThoughtTest.asJson(anna), bob.get("uid").asLong(), "mine");
		// The refresh runs only after all three thoughts exist, so the local database holds each
		// of them.
		WriteThoughtTest.startAndRefresh();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the timeline with Bob, as the thought form and the profile open it */
	TimeLineActivity timelineWithBob() {
		// unique expects exactly one stored User with Bob's uid, which the refresh above has
		// saved.
		User user = DaoManager.getInstance().getDaoSession().getUserDao().queryBuilder()
				.where(UserDao.Properties.UserID.eq(bob.get("uid").asLong())).unique();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class)
				.putExtra("USER_PARCELABLE", SyncManager.getInstance().toParcelable(user));
		return AppStarter.shown(Robolectric.buildActivity(TimeLineActivity.class, intent).setup()).get();
	}

	/** the state the server gives Anna for her thought of that text (5: hidden) */
	int stateOnServer(String text) {
		try {
			// Asks the server for Anna's full data and returns the state of the first thought
			// whose text matches, or -1 when no thought matches.
			for (JsonNode t : WriteThoughtTest.call(server, WriteThoughtTest.asJson(anna), "toy/33/refresh/getRefresh", "").get("thoughts"))
				if (text.equals(t.get("text").asText()))
					return t.get("state").asInt();
		} catch (Exception e) {
			// Rethrown unchecked so that the method can be used inside a waitFor lambda.
			throw new RuntimeException(e);
		}
		return -1;
	}

	static String texts(TimeLineActivity timeline) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < timeline.adapter.getCount(); i++)
			out.append(((Thought) timeline.adapter.getItem(i)).getText()).append(';');
		return out.toString();
	}

	@Test
	public void theTimelineListsTheThoughtsWithAUserOverTime() throws Exception {
		// "mine" was sent last and therefore comes first.
		assertEquals("mine;second;first;", texts(timelineWithBob()));
	}

	@Test
	public void aNameWithAPercentSignStandsInTheTitleAsItIs() throws Exception {
		UserDao users = DaoManager.getInstance().getDaoSession().getUserDao();
		User user = users.queryBuilder().where(UserDao.Properties.UserID.eq(bob.get("uid").asLong())).unique();
		// The stored name is changed before the screen opens, and the title has to show the
		// percent sign literally.
		user.setFirstName("Bob 100%");
		users.update(user);
		assertEquals("Timeline of Bob 100%", timelineWithBob().getTitle().toString());
	}

	@Test
	public void oneOfOnesOwnThoughtsSwipedAwayInTheTimelineIsDeletedOnTheServer() throws Exception {
		TimeLineActivity timeline = timelineWithBob();
		// Position 0 holds "mine", the newest thought and the only one Anna wrote.
		timeline.adapter.confirmRemove(0); // what the swipe's dismiss callback does
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The server marks the thought hidden (5) before the local list is checked.
		assertTrue(AppStarter.waitFor(() -> stateOnServer("mine") == 5));
		// The result of the wait is ignored so that the assertion below reports the actual list if
		// it never changes.
		AppStarter.waitFor(() -> texts(timeline).equals("second;first;"));
		assertEquals("second;first;", texts(timeline));
	}
}
