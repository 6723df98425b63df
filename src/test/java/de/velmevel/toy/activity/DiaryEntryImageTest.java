/*
 * Tests that an entry written with a camera photo reaches the server with an image attachment.
 * takePhoto also serves other tests: it answers the editor's camera request with a red 800x600
 * JPEG and checks that the editor shows it.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryEntryImageTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** takes a photo with the camera that the editor's image button offers; the editor shows it */
	static void takePhoto(Activity editor) throws Exception {
		editor.findViewById(R.id.buttonSetImage).performClick();
		AppStarter.frame();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStarter.frame();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the path that the editor put in EXTRA_OUTPUT. Try-with-resources
		// closes the file before the result is delivered, so the editor reads a complete JPEG.
		try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap red = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			red.compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// The data is null because the editor reads the photo from the file it named, not from the
		// result.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		LoadingImageViewContainer shown = (LoadingImageViewContainer) editor.findViewById(R.id.ivSelectedImage);
		// The shown picture must be both visible and red, which ties it to this photo.
		assertTrue(shown.isShown() && ImageUploadTest.isRed(ImageUploadTest.shownColor(shown)));
	}

	@Test
	public void anEntryWithAPhotoIsSentWithItsImage() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		DiaryShowActivity_ show = DiaryEntryTest.openOwnDiary(server, me);
		show.findViewById(R.id.diary_show_createDiaryEntry).performClick();
		Activity editor = AppStarter.next(show);

		takePhoto(editor);
		DiaryEntryTest.send(editor, "a photo");

		JsonNode entry = DiaryWallTest.serverDiaries(server, me).get(0).get("diaryEntries").get(0);
		assertEquals("a photo", entry.get("text").asText());
		// An attachmentType of 1 and a non-empty attachmentUuid mean the photo was sent along with
		// the text.
		assertEquals(1, entry.get("attachmentType").asInt());
		assertTrue(entry.get("attachmentUuid").asText().length() > 0);
	}
}
