/*
 * Tests that a new diary made from its profile screen is sent with a picture. The test answers the
 * camera request with a blank 800x600 JPEG, runs the CropImage activity for real on the profile's
 * crop intent, and feeds its result back. After the create button, the server must hold the diary
 * with an image uuid and the typed title.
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
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryImageTest {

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
	public void aNewDiaryIsCreatedWithItsImage() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		DiaryProfileActivity_ profile = DiaryProfileTest.openNewProfile(DiaryWallTest.startMain());
		((EditText) profile.findViewById(R.id.diary_profile_title)).setText("Summer");

		profile.findViewById(R.id.diary_profile_image).performClick();
		AppStarter.frame();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStarter.frame();
		// This intent is kept so the camera's result can be matched to it.
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// A blank bitmap is enough here, since only an image id is checked, not the picture's
			// colour.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera's result, the profile asks to crop the photo.
		Intent crop = shadowOf(profile).getNextStartedActivity();
		// The crop screen really runs on the profile's intent, so it produces the result that it
		// would hand back.
		Activity cropping = AppStarter.shown(Robolectric.buildActivity(CropImage.class, crop).setup()).get();
		shadowOf(profile).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		profile.findViewById(R.id.diary_profile_create_button).performClick();

		// Exceptions are wrapped because the lambda cannot throw checked ones. The condition needs
		// exactly one diary with an imageUuid longer than 10 characters.
		assertTrue(AppStarter.waitFor(() -> {
			try {
				JsonNode diaries = DiaryWallTest.serverDiaries(server, me);
				return diaries.size() == 1 && diaries.get(0).get("imageUuid").asText().length() > 10;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		assertEquals("Summer", DiaryWallTest.serverDiaries(server, me).get(0).get("title").asText());
	}
}
