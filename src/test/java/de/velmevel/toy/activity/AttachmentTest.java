/*
 * Robolectric tests for attaching a YouTube video, an iTunes song or an image to a thought, and
 * for opening such attachments from a thread, all against a StubServer. Each setup starts the
 * stub, points the music search's static base URL at it, registers Bob on the server only and logs
 * Anna in as the app's user. createToBob opens the thought form with Bob picked. search drives an
 * attachment's search screen and clicks its first result. pick then hands that result back to the
 * form through the intent that search kept in asked, so the two must run in that order.
 * openThreadOf posts a thought straight to the server and opens its thread; attachmentOf looks
 * through that thread's rows.
 */
package de.velmevel.toy.activity;

import static de.velmevel.toy.activity.WriteThoughtTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.MusicSearchService;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

	/**
	 * Replaced in each setup, so no test sees another test's server or users.
	 */
	StubServer server;
	JsonNode bob;
	ToyUser anna;

	@Before
	public void startServer() throws Exception {
		server = WriteThoughtTest.startWithFriends();
		// the manifest's ITUNES_BASE_URL names the stand-in on its usual port; this one runs on a free port
		Field baseUrl = MusicSearchService.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		// Passing null as the target works because baseUrl is static, so the new address stays in
		// force until the next setup overwrites it.
		baseUrl.set(null, "http://127.0.0.1:" + server.getPort() + "/itunes");
		// Bob exists only on the server, as JSON. Anna is logged in on the app and is the one who
		// writes and reads the thoughts.
		bob = AppStarter.register(server, "00491722222222", "Bob");
		anna = AppStarter.loginNewUser(server, "00491711111111", "Anna");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the search screen a button of the thought form opens; the query is submitted as typed */
	Activity search(CreateThoughtActivity create, int button, String query) throws Exception {
		create.findViewById(button).performClick();
		// peekNextStartedActivity leaves the intent queued, so AppStarter.next can still start it.
		// The copy kept in asked is the request that pick answers.
		asked = shadowOf(create).peekNextStartedActivity();
		Activity search = AppStarter.next(create);
		Field field = search.getClass().getDeclaredField("searchView");
		field.setAccessible(true);
		((com.actionbarsherlock.widget.SearchView) field.get(search)).setQuery(query, true);
		ListView list = (ListView) search.findViewById(R.id.activityAudioSearchListView);
		// Results arrive asynchronously, so the click waits until the adapter has at least one
		// row. Row 0's view is built fresh for the click.
		assertTrue(AppStarter.waitFor(() -> list.getAdapter().getCount() > 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return search;
	}

	/** the thought form with Bob picked, as the main screen's friend list opens it */
	CreateThoughtActivity createToBob() throws Exception {
		// Bob's thought to Anna comes before the refresh, so the app has Bob to offer when the
		// form's friend picker runs.
		WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "Hi Anna");
		WriteThoughtTest.startAndRefresh();
		CreateThoughtActivity create = AppStarter.shown(Robolectric.buildActivity(CreateThoughtActivity.class).setup()).get();
		WriteThoughtTest.pickFriend(create, "Bob");
		return create;
	}

	Intent asked;

	void pick(CreateThoughtActivity create, int button, String query) throws Exception {
		Activity search = search(create, button, query);
		// Delivers the search screen's result code and data to the form as the answer to asked.
		// Without it the form never learns of the pick.
		shadowOf(create).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	static void send(CreateThoughtActivity create) throws Exception {
		shadowOf(create).clickMenuItem(R.id.createthought_menu_send);
		// The form finishes only after sending, so waiting for isFinishing also waits for the
		// upload to the server.
		assertTrue(AppStarter.waitFor(create::isFinishing));
	}

	/** the picture the form shows for its attachment */
	static boolean showsPicture(CreateThoughtActivity create) {
		ImageView view = ((de.velmevel.toy.ui.view.LoadingImageViewContainer) create.findViewById(R.id.ivSelectedImage)).getImageView();
		// False for a placeholder drawable or an empty BitmapDrawable, so waiting on this holds
		// off until the cover has actually loaded.
		return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	@Test
	public void aVideoFromTheYoutubeSearchIsSentWithTheThought() throws Exception {
		CreateThoughtActivity create = createToBob();
		pick(create, R.id.buttonSetYoutube, "paper boats");
		// After one pick, both the music and the image buttons must be disabled.
		assertFalse("one attachment only", create.findViewById(R.id.buttonSetMusik).isEnabled() || create.findViewById(R.id.buttonSetImage).isEnabled());
		send(create);
		String onServer = WriteThoughtTest.serverTexts(server, bob);
		// The stub must have stored the video's URL as the thought's text, with attachmentType 5.
		assertTrue(onServer, onServer.contains("\"text\":\"http://www.youtube.com/watch?v=q7ZbR2mXw1A\",\"attachmentType\":5"));
	}

	@Test
	public void aSongFromTheItunesSearchIsSentWithTheThought() throws Exception {
		CreateThoughtActivity create = createToBob();
		pick(create, R.id.buttonSetMusik, "harbour lights");
		assertTrue("the song's cover is shown", AppStarter.waitFor(() -> showsPicture(create)));
		send(create);
		String onServer = WriteThoughtTest.serverTexts(server, bob);
		// A song is stored as its iTunes track URL, with attachmentType 4.
		assertTrue(onServer, onServer.contains("/album/9001/id9001?i=501\",\"attachmentType\":4"));
	}

	@Test
	public void aSongPreviewThePlayerCannotOpenLeavesThePlayButton() throws Exception {
		Activity search = search(createToBob(), R.id.buttonSetMusik, "harbour lights");
		ListView list = (ListView) search.findViewById(R.id.activityAudioSearchListView);
		// The row is inflated fresh from the adapter, outside the list. Its songbutton group holds
		// the spinner as child 1.
		android.view.ViewGroup button = (android.view.ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.songbutton);
		button.performClick();
		// The spinner that the click shows must be back to GONE once the preview fails.
		assertEquals("the buffering spinner is hidden again", View.GONE, button.getChildAt(1).getVisibility());
	}

	/** the first view of the thread's rows that carries the click handler of an attachment */
	static View attachmentOf(ThoughtThreadActivity_ thread) {
		ListView list = (ListView) thread.findViewById(R.id.main_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built anew with getView(i, null, list). The first row holding
			// imgMsgAttachment wins, and null comes back when no row has one.
			View row = list.getAdapter().getView(i, null, list);
			View image = row.findViewById(R.id.imgMsgAttachment);
			if (image != null)
				return ((de.velmevel.toy.ui.view.LoadingImageViewContainer) image).getImageView();
		}
		return null;
	}

	ThoughtThreadActivity_ openThreadOf(int attachmentType, String text) throws Exception {
		// Bob creates the thought directly through the server API, with Anna as the only recipient
		// and attachmentUuid img1. The reply's thoughtUid becomes the thread's THOUGHT_ID.
		long uid = call(server, bob, "toy/33/thought/createWithPersons", "\"text\":\"" + text + "\",\"attachmentType\":" + attachmentType
				+ ",\"attachmentUuid\":\"img1\",\"recipients\":[" + anna.getUserID() + "]").get("thoughtUid").asLong();
		WriteThoughtTest.startAndRefresh();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThoughtThreadActivity_.class).putExtra("THOUGHT_ID", uid);
		return AppStarter.shown(Robolectric.buildActivity(ThoughtThreadActivity_.class, intent).setup()).get();
	}

	@Test
	public void anAttachedImageOpensFullScreen() throws Exception {
		// The JPEG goes to the stub's bucket under thought-images/img1.jpg, the key that
		// openThreadOf's attachmentUuid img1 refers to.
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort()
				+ "/" + StubServer.S3_BUCKET + "/thought-images/img1.jpg").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(android.graphics.Color.RED);
		red.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, put.getOutputStream());
		// A 200 response confirms the stub holds the picture before the thread asks for it.
		assertEquals(200, put.getResponseCode());
		// Attachment type 1 with an empty text, so the row shows only the image.
		ThoughtThreadActivity_ thread = openThreadOf(1, "");
		View image = attachmentOf(thread);
		image.performClick();

		Activity full = AppStarter.next(thread);
		assertEquals(FullscreenImageActivity.class, full.getClass());
		ImageView shown = ((de.velmevel.toy.ui.view.LoadingImageViewContainer) full.findViewById(R.id.imageContainer)).getImageView();
		// A width of 40 ties the shown bitmap to the uploaded 40x30 picture rather than to some
		// other drawable.
		assertTrue(AppStarter.waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap() != null
				&& ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40));
	}

	@Test
	public void aYoutubeAttachmentOpensInThePlayer() throws Exception {
		ThoughtThreadActivity_ thread = openThreadOf(5, "http://www.youtube.com/watch?v=q7ZbR2mXw1A");
		View video = attachmentOf(thread);
		// The tag arrives after the view itself, so the click is held back until the tag is set.
		assertTrue(AppStarter.waitFor(() -> video.getTag() != null));
		video.performClick();

		Activity player = AppStarter.next(thread);
		assertEquals(FullscreenYoutubeActivity.class, player.getClass());
		// The player's whole view tree is described and must contain the video id. The same
		// description serves as the failure message.
		assertTrue(AppStarter.describe(player.getWindow().getDecorView()), AppStarter.describe(player.getWindow().getDecorView()).contains("q7ZbR2mXw1A"));
	}
}
