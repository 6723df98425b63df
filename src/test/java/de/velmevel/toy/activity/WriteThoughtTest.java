/*
 * Robolectric tests of writing a new thought, together with static helpers that the other activity
 * tests share. The helpers start a fresh process and server, call the server API as a given user,
 * send thoughts, start the app and wait for its full refresh, and pick a friend through the friend
 * picker. Every API call goes through call, which puts the user's uid and token in front of the
 * request's own fields. The tests send a photo thought to two picked friends and check that a
 * server refusal leaves the form open with the app's error message.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import unnamed.AbstractRefreshable;
import unnamed.DaoManager;
import unnamed.ThoughtService;

@RunWith(RobolectricTestRunner.class)
public class WriteThoughtTest {

	StubServer server;
	JsonNode bob;
	ToyUser anna;

	@Before
	public void startServer() throws Exception {
		server = startWithFriends();
		bob = AppStarter.register(server, "00491722222222", "Bob");
		anna = AppStarter.loginNewUser(server, "00491711111111", "Anna");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** a fresh app process: singletons of an earlier test held another database and server */
	static StubServer startWithFriends() throws Exception {
		AppStarter.freshProcess(DaoManager.class, unnamed.S3Storage.class);
		return AppStarter.startServer();
	}

	static JsonNode asJson(ToyUser user) throws Exception {
		// Gives a logged-in app user the same uid/token JSON shape that registration returns, so
		// the helpers accept either.
		return new ObjectMapper().readTree("{\"uid\":" + user.getUserID() + ",\"token\":\"" + user.getToken() + "\"}");
	}

	/** an API call as that user */
	static JsonNode call(StubServer server, JsonNode as, String path, String json) throws Exception {
		// The uid node is written as it is and the token is quoted again, and extra fields follow
		// after a comma only when json is non-empty: uid 7, token t and "\"a\":1" give
		// {"uid":7,"token":"t","a":1}.
		return AppStarter.post(server, path, "{\"uid\":" + as.get("uid") + ",\"token\":\"" + as.get("token").asText() + "\"" + (json.isEmpty() ? "" : "," + json) + "}");
	}

	static long sendThought(StubServer server, JsonNode from, long to, String text) throws Exception {
		// Sends to a single recipient with attachment type 0 and the placeholder uuid "x", and
		// returns the uid the server assigns.
		return call(server, from, "toy/33/thought/createWithPersons", "\"text\":\"" + text
				+ "\",\"attachmentType\":0,\"attachmentUuid\":\"x\",\"recipients\":[" + to + "]").get("thoughtUid").asLong();
	}

	/** starts the app logged in and lets it fetch its data from the server, as its main screen does */
	static void startAndRefresh() throws Exception {
		AppStarter.launch();
		AbstractRefreshable.getInstance().requestRefreshFull(true, false, null);
		// The refresh runs asynchronously, so startAndRefresh returns only after it has stopped.
		assertTrue(AppStarter.waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing()));
	}

	static String serverTexts(StubServer server, JsonNode as) throws Exception {
		// Returns the thoughts array as raw JSON text so that tests can search it for substrings.
		return call(server, as, "toy/33/refresh/getRefresh", "").get("thoughts").toString();
	}

	/** picks the named friend in the friend picker that the "+" of the next recipient slot opens */
	static void pickFriend(CreateThoughtActivity create, String name) throws Exception {
		// The next free slot's index equals the number of friends already picked, and that slot
		// must be visible and still untagged.
		View add = create.getUserButton(create.users.size());
		assertTrue(add.isShown() && add.getTag() == null);
		add.performClick();
		// peek leaves the intent queued for next to open, and the same intent is needed below as
		// the request of receiveResult.
		Intent pick = shadowOf(create).peekNextStartedActivity();
		Activity friends = AppStarter.next(create);
		ListView list = (ListView) friends.findViewById(R.id.gridview);
		// The friend list loads asynchronously, so the search waits until the name appears.
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(list).contains(name)));
		int pos = 0;
		while (!String.valueOf(list.getAdapter().getItem(pos)).contains(name))
			pos++;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		// The picker's result code and intent are handed back to the form as if the picker had
		// returned.
		shadowOf(create).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
	}

	@Test
	public void aThoughtWithAPhotoToTwoPickedFriendsIsStoredSentAndListed() throws Exception {
		// Carl and Bob each send Anna a thought, and after the refresh the picker waits for both
		// of their names.
		JsonNode carl = AppStarter.register(server, "00491733333333", "Carl");
		sendThought(server, bob, anna.getUserID(), "Hi Anna");
		sendThought(server, carl, anna.getUserID(), "Ho Anna");
		startAndRefresh();
		CreateThoughtActivity create = AppStarter.shown(Robolectric.buildActivity(CreateThoughtActivity.class).setup()).get();
		pickFriend(create, "Bob");
		pickFriend(create, "Carl");
		for (int slot = 0; slot < 2; slot++)
			assertTrue(create.getUserButton(slot).isShown() && Integer.valueOf(slot).equals(create.getUserButton(slot).getTag()));
		DiaryEntryImageTest.takePhoto(create);
		((EditText) create.findViewById(R.id.noteTextEdit)).setText("Hello Bob");
		shadowOf(create).clickMenuItem(R.id.createthought_menu_send);

		// The form finishes after sending and opens the thread of the new thought.
		assertTrue(AppStarter.waitFor(create::isFinishing));
		Intent thread = shadowOf(create).getNextStartedActivity();
		assertEquals(ThoughtThreadActivity_.class.getName(), thread.getComponent().getClassName());
		assertTrue(serverTexts(server, bob).contains("\"text\":\"Hello Bob\",\"attachmentType\":1"));
		assertTrue(serverTexts(server, carl).contains("\"text\":\"Hello Bob\",\"attachmentType\":1"));
		boolean listed = false;
		// The new thought counts as listed when a local thought has both the thread's THOUGHT_ID
		// and the sent text.
		for (Thought t : ThoughtService.getInstance().findThoughts(null))
			listed |= t.getThoughtUid() == thread.getLongExtra("THOUGHT_ID", -1) && "Hello Bob".equals(t.getText());
		assertTrue(listed);
	}

	@Test
	public void aThoughtTheServerRefusesShowsTheAppsError() throws Exception {
		sendThought(server, bob, anna.getUserID(), "Hi Anna");
		startAndRefresh();
		// Only the server ends the session, so the app still sends with a token that is no longer
		// valid.
		call(server, asJson(anna), "toy/33/user/logout", ""); // the session ends on the server
		CreateThoughtActivity create = AppStarter.shown(Robolectric.buildActivity(CreateThoughtActivity.class).setup()).get();
		pickFriend(create, "Bob");
		((EditText) create.findViewById(R.id.noteTextEdit)).setText("Hello Bob");
		shadowOf(create).clickMenuItem(R.id.createthought_menu_send);

		String error = create.getString(R.string.generic_sendfailed_try_with_station);
		// The error dialog appears asynchronously and has to show the app's send-failed text,
		// while the form stays open.
		assertTrue(AppStarter.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& AppStarter.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error)));
		assertTrue(!create.isFinishing());
	}
}
