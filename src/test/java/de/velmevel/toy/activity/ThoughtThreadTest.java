/*
 * Robolectric tests of the thought thread screen, run against a local stub server. Before each
 * test the app starts as a fresh process with a new server, Bob registers, and Anna logs in on the
 * app. Bob then sends Anna a thought and adds two comments to it through the server API, so every
 * test begins with one thought and two comments. openThread lets the app fetch that data and then
 * opens the thread activity for the thought, and texts turns the list into "text;" pieces that can
 * be compared in one assertion. The tests cover the comment order and read marking, a typed
 * comment, a pushed comment, and a comment with an album image.
 */
package de.velmevel.toy.activity;

import static de.velmevel.toy.activity.WriteThoughtTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class ThoughtThreadTest {

	StubServer server;
	JsonNode bob;
	ToyUser anna;
	/**
	 * Uid the server returned for Bob's thought; the comments, the thread intent and the push
	 * intent all refer to it.
	 */
	long thoughtUid;

	@Before
	public void startServer() throws Exception {
		server = WriteThoughtTest.startWithFriends();
		bob = AppStarter.register(server, "00491722222222", "Bob");
		anna = AppStarter.loginNewUser(server, "00491711111111", "Anna");
		// The thought has to exist before the comments, because each addComment call carries its
		// uid.
		thoughtUid = WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "Hi Anna");
		comment(bob, "one");
		comment(bob, "two");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void comment(JsonNode as, String text) throws Exception {
		// Builds only the inner JSON fields, and call adds the user's uid and token around them;
		// the text also serves as the attachmentUuid, with attachmentType 0.
		call(server, as, "toy/33/thought/addComment", "\"thoughtUid\":" + thoughtUid + ",\"text\":\"" + text + "\",\"attachmentType\":0,\"attachmentUuid\":\"" + text + "\"");
	}

	ThoughtThreadActivity_ openThread() throws Exception {
		// The refresh has to finish first so that the thought and its comments are in the local
		// database when the activity reads them.
		WriteThoughtTest.startAndRefresh();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThoughtThreadActivity_.class).putExtra("THOUGHT_ID", thoughtUid);
		// setup takes the activity through create, start and resume before it is handed on and
		// returned.
		return AppStarter.shown(Robolectric.buildActivity(ThoughtThreadActivity_.class, intent).setup()).get();
	}

	static String texts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are neither a thought nor a comment are skipped, so a thread of "Hi Anna"
			// with comments one and two gives "Hi Anna;one;two;".
			if (item instanceof Thought || item instanceof Comment)
				out.append(item instanceof Thought ? ((Thought) item).getText() : ((Comment) item).getText()).append(';');
		}
		return out.toString();
	}

	@Test
	public void theThreadShowsItsCommentsInOrderAndMarksTheUnreadOnesRead() throws Exception {
		ThoughtThreadActivity_ thread = openThread();
		assertEquals("Hi Anna;one;two;", texts((ListView) thread.findViewById(R.id.main_lv)));
		// Comments are marked read after the screen opens, so the check polls the local comment
		// table until every row holds StatusRead's ordinal.
		assertTrue(AppStarter.waitFor(() -> {
			for (Comment c : DaoManager.getInstance().getDaoSession().getCommentDao().loadAll())
				if (c.getState() != ContentEntryStatus.StatusRead.ordinal())
					return false;
			return true;
		}));
		String onServer = WriteThoughtTest.serverTexts(server, WriteThoughtTest.asJson(anna));
		// None of Anna's entries on the server may still report state 0; on failure the message
		// shows the server JSON.
		assertTrue(onServer, !onServer.contains("\"state\":0"));
	}

	@Test
	public void aWrittenCommentAppearsAndReachesTheServer() throws Exception {
		ThoughtThreadActivity_ thread = openThread();
		((EditText) thread.findViewById(R.id.noteTextEdit)).setText("three");
		thread.findViewById(R.id.buttonSend).performClick();

		ListView list = (ListView) thread.findViewById(R.id.main_lv);
		// The list fills in asynchronously after the click, so the wait polls until the new text
		// appears last.
		assertTrue(AppStarter.waitFor(() -> texts(list).equals("Hi Anna;one;two;three;")));
		// Bob wrote the thought, so his view of the server data has to contain the new comment.
		assertTrue(WriteThoughtTest.serverTexts(server, bob).contains("\"text\":\"three\""));
	}

	@Test
	public void aFriendsNewCommentShowsInTheOpenThreadWhenItsPushArrives() throws Exception {
		ThoughtThreadActivity_ thread = openThread();
		// The comment reaches the server first, and only then does the simulated push with its cmd
		// and thought id tell the open screen to reload.
		comment(bob, "three");
		thread.handleNotification(new Intent().putExtra("cmd", "thought/addComment").putExtra("THOUGHT_ID", thoughtUid), "");

		ListView list = (ListView) thread.findViewById(R.id.main_lv);
		assertTrue(AppStarter.waitFor(() -> texts(list).equals("Hi Anna;one;two;three;")));
	}

	@Test
	public void aCommentWithAnImageFromTheAlbumAppearsAndReachesTheServer() throws Exception {
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A 64x48 bitmap filled blue and saved as a JPEG at quality 90 is the file that the album
		// pick returns below.
		android.graphics.Bitmap blue = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		blue.eraseColor(android.graphics.Color.BLUE);
		try (java.io.FileOutputStream file = new java.io.FileOutputStream(picture)) {
			blue.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
		}
		ThoughtThreadActivity_ thread = openThread();
		org.robolectric.Shadows.shadowOf(thread).clickMenuItem(R.id.action_picture);
		android.app.AlertDialog pick = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		// the button that starts the camera says so
		assertEquals("Camera", pick.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button picks from the album instead of starting the camera.
		pick.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStarter.frame();
		Intent album = org.robolectric.Shadows.shadowOf(thread).getNextStartedActivity();
		// Other activities may have been started before it, so intents are skipped until the
		// ACTION_PICK one comes up.
		while (album != null && !Intent.ACTION_PICK.equals(album.getAction()))
			album = org.robolectric.Shadows.shadowOf(thread).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Hands the picked file's URI back as if the user had chosen it in the album.
		org.robolectric.Shadows.shadowOf(thread).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		thread.findViewById(R.id.buttonSend).performClick();

		ListView list = (ListView) thread.findViewById(R.id.main_lv);
		// With the new comment the adapter holds 5 items, and the sent comment is the last one, at
		// index 4.
		assertTrue(AppStarter.waitFor(() -> list.getAdapter().getCount() == 5));
		Comment sent = (Comment) list.getAdapter().getItem(4);
		// Attachment type 1 marks an image, while the setup comments use 0.
		assertEquals(1, sent.getAttachmentType().intValue());
		assertTrue(WriteThoughtTest.serverTexts(server, bob).contains("\"attachmentType\":1,\"attachmentUuid\":\"" + sent.getAttachmentUuid() + "\""));
		// The upload has to sit in the stub server's bucket under
		// comment-images/<attachmentUuid>.jpg, and a 200 response proves it arrived.
		java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + "/"
				+ StubServer.S3_BUCKET + "/comment-images/" + sent.getAttachmentUuid() + ".jpg").openConnection();
		assertEquals(200, image.getResponseCode());
	}
}
