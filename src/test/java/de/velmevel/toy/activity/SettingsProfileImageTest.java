/*
 * Checks that taking a photo in settings ends in a new profile image on the server. The test walks
 * the screen's own flow. Tapping the image opens a dialog, and its positive button starts a camera
 * intent. The test writes a JPEG where that intent asks and returns RESULT_OK, then runs the crop
 * screen the settings start next and hands its result back. Pausing the settings must then upload
 * the image, which shows as profileImageLastChange rising above 0.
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
import android.net.Uri;
import android.provider.MediaStore;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileImageTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aNewPhotoBecomesTheProfileImage() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		ActivityController<ToyUserSettingsActivity> settings = SettingsTest.openSettings(DiaryWallTest.startMain());
		// A new user starts with profileImageLastChange at 0, which makes the later rise above 0 a
		// sign of the upload.
		assertEquals(0, DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid")).get("profileImageLastChange").asLong());

		settings.get().findViewById(R.id.pu_image).performClick();
		AppStarter.frame();
		AlertDialog source = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStarter.frame();
		Intent camera = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// Nothing acts as the camera here, so the test writes an 800 by 600 JPEG at quality 90 to
		// the file path given in EXTRA_OUTPUT.
		try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// The result has no data intent, so the photo can only be found through the output file.
		shadowOf(settings.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(settings.get()).getNextStartedActivity();
		Activity cropping = AppStarter.shown(Robolectric.buildActivity(CropImage.class, crop).setup()).get();
		// The crop screen's own result code and intent are forwarded, so the settings get whatever
		// CropImage produced.
		shadowOf(settings.get()).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		settings.pause();

		// The upload may reach the server after the pause, so the profile is polled. Lookup
		// exceptions are wrapped for the lambda.
		assertTrue(AppStarter.waitFor(() -> {
			try {
				return DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid")).get("profileImageLastChange").asLong() > 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
