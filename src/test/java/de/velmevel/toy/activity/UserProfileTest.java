/*
 * Robolectric test of a friend's profile screen opened from the friend list. The setup starts a
 * fresh process and server, registers Bob and logs Alice in on the app. friendshipOnServer reads
 * Alice's first friendship from the server's full refresh data. The test opens Bob's profile with
 * a long press, saves a nickname when the screen pauses, and then blocks and reactivates the
 * friendship, checking both the visible layouts and the server's cancelled flag.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	StubServer server;
	JsonNode bob;
	ToyUser me;

	@Before
	public void logIn() throws Exception {
		MainScreenTest.freshProcess();
		server = AppStarter.startServer();
		bob = AppStarter.register(server, "00491701111111", "Bob");
		me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Alice's friendship with Bob as the server keeps it */
	JsonNode friendshipOnServer() {
		try {
			// sinceTimestamp 0 asks for all of the data, and get(0) takes the first friendship,
			// the only other user here being Bob.
			return AppStarter.post(server, "toy/33/refresh/getRefresh", "{\"uid\":" + me.getUserID() + ",\"token\":\""
					+ me.getToken() + "\",\"sinceTimestamp\":0}").get("friendships").get(0);
		} catch (Exception e) {
			// Rethrown unchecked so that the method can be used inside waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void profileEditsTheNicknameAndBlocksAndReactivatesTheFriendship() throws Exception {
		// Alice receives a thought from Bob before her main screen opens; the test then waits for
		// Bob's row in her friend list.
		MainScreenTest.sendThought(server, bob, me.getUserID(), "hi");
		MainActivity main = MainScreenTest.openMainScreen().get();
		main.onFriendlistRequest(null);
		ListView users = main.allUsersListView;
		assertTrue(MainScreenTest.waitFor(() -> MainScreenTest.rowOf(users, bob.get("uid").asLong()) != null));
		int bobAt = MainScreenTest.positionOf(users, bob.get("uid").asLong());
		// Bob's list position is passed both as the position and as the id.
		users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(bobAt), bobAt, bobAt);
		ActivityController<UserActivity> profile = AppStarter.shown(Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup());
		UserActivity screen = profile.get();

		((EditText) screen.findViewById(R.id.edit_text_nickname)).setText("Bobby");
		// Pausing the screen is what saves the nickname, and the wait polls the server until it
		// holds "Bobby"; resume brings the screen back before the next clicks.
		profile.pause();
		assertTrue(MainScreenTest.waitFor(() -> "Bobby".equals(friendshipOnServer().get("nickname").asText())));
		profile.resume();

		screen.findViewById(R.id.action_friendship_block_layout).performClick();
		// After blocking, the reactivate layout shows, the server's friendship is cancelled and
		// the block layout is gone; reactivating reverses all three.
		assertTrue(MainScreenTest.waitFor(() -> screen.findViewById(R.id.action_friendship_reactivate_layout).getVisibility() == View.VISIBLE));
		assertTrue(friendshipOnServer().get("cancelled").asBoolean());
		assertEquals(View.GONE, screen.findViewById(R.id.action_friendship_block_layout).getVisibility());

		screen.findViewById(R.id.action_friendship_reactivate_layout).performClick();
		assertTrue(MainScreenTest.waitFor(() -> screen.findViewById(R.id.action_friendship_block_layout).getVisibility() == View.VISIBLE));
		assertEquals(false, friendshipOnServer().get("cancelled").asBoolean());
	}
}
