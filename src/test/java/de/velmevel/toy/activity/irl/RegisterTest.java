/*
 * Drives registration end to end against a stub server. It also holds the static helpers that
 * other tests in this package import. start and next follow activity launches, click, type and
 * selectCountry change the UI and then run a frame, and dialogText reads the latest showing
 * dialog. The tests cover requesting a code for a typed number, following a code link through
 * first name and picture to the main screen, a wrong code, and registering without a picture.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.domain.ToyUser;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubAccess;
import stubserver.StubServer;
import unnamed.ImageProvider;
import unnamed.S3Storage;
import unnamed.ToyImageLoader;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * This is the normalised form of "0170 1234567" under Germany. Codes are looked up on the
	 * server under this exact string.
	 */
	static final String PHONE = "00491701234567";

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
		// the S3 client keeps the endpoint it was first made with; each test's server has another port
		AppStarter.freshProcess(S3Storage.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the activity like Android: one that finishes in onCreate is neither started nor resumed. */
	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
		// If onCreate already finished the activity, the rest of the lifecycle is skipped.
		// Otherwise visible() at the end attaches the window, so that views can be found by text
		// and clicked.
		if (!c.get().isFinishing())
			c.start().postCreate(null).resume().visible();
		return c.get();
	}

	/** Starts the screen the given one opened. */
	static Activity next(Activity from) throws Exception {
		// Launches often come from background work, so the test waits for one. peek leaves the
		// intent queued, and getNextStartedActivity then removes it, so each call to next consumes
		// exactly one launch.
		assertTrue(AppStarter.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches. If that view handles no click, it fails with
		// the text as its message. If nothing matches, get(0) throws.
		assertTrue(text, found.get(0).performClick());
		AppStarter.frame();
	}

	static void selectCountry(Activity a, int spinnerId, String country) {
		Spinner spinner = (Spinner) a.findViewById(spinnerId);
		// Items are compared with equals, so the spinner's items must be Strings. If nothing
		// matches, the selection is unchanged. If several items match, the last one wins.
		for (int i = 0; i < spinner.getCount(); i++)
			if (country.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		AppStarter.frame();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		AppStarter.frame();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or the latest one is hidden, so a contains check
		// fails instead of throwing. Otherwise it returns AppStarter.describe of the dialog's view
		// tree.
		return d == null || !d.isShowing() ? "" : AppStarter.describe(d.getWindow().getDecorView());
	}

	@Test
	public void aValidNumberIsNormalisedAndGetsACode() throws Exception {
		Activity intro = AppStarter.launch().get();
		click(intro, intro.getString(R.string.intro_register));
		Activity register = next(intro);
		selectCountry(register, R.id.registerPhoneCountry, "Germany");
		// Choosing a country fills in its dialling code next to the number field.
		assertEquals("+49", ((android.widget.TextView) register.findViewById(R.id.registerPhoneCountryCode)).getText().toString());

		type(register, R.id.imageEmail, "0170 12");
		// "0170 12" is too short for Germany, so the field shows the validator's message and the
		// request button stays disabled.
		assertEquals("Not a valid phone number for Germany", ((EditText) register.findViewById(R.id.imageEmail)).getError().toString());
		assertFalse(register.findViewById(R.id.imageRequestCode).isEnabled());

		type(register, R.id.imageEmail, "0170 1234567");
		assertNull(((EditText) register.findViewById(R.id.imageEmail)).getError());
		assertTrue(register.findViewById(R.id.imageRequestCode).isEnabled());
		register.findViewById(R.id.imageRequestCode).performClick();

		// The server does not know the number yet, so the reply is the user-not-found dialog. A
		// code was still stored under PHONE, which proves that the typed number was sent
		// normalised.
		assertTrue(AppStarter.waitFor(() -> dialogText().contains(register.getString(R.string.app_enter_code_usernotfound))));
		assertNotNull(StubAccess.codeFor(server, PHONE));
	}

	@Test
	public void theCodeFromALinkLeadsThroughFirstNameAndPictureToTheMainScreen() throws Exception {
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + PHONE + "\",\"deviceId\":\"android\"}");
		// The rc parameter of the link carries the code, and the intro screen passes it on to the
		// enter-code screen, where it appears prefilled.
		Activity intro = start(AppStarter.link("http://127.0.0.1:18080/toy/register?rc=" + StubAccess.codeFor(server, PHONE)));
		Activity enterCode = next(intro);
		assertEquals(StubAccess.codeFor(server, PHONE),
				((EditText) enterCode.findViewById(R.id.activity_register_enter_registration_code_edittext)).getText().toString());
		enterCode.findViewById(R.id.activity_register_request_code_submit_button).performClick();

		Activity firstName = next(enterCode);
		assertEquals(RegisterEnterFirstnameActivity.class, firstName.getClass());
		type(firstName, R.id.activity_register_enter_firstname_edittext, "Anna");
		firstName.findViewById(R.id.activity_register_request_code_submit_button).performClick();

		RegisterUploadProfilePicActivity picture = (RegisterUploadProfilePicActivity) next(firstName);
		pickAndCropImage(picture);
		// The 400x300 picked image comes back from cropping 320 pixels wide.
		assertEquals(320, picture.profileImageBitmap.getValue().getWidth());
		picture.findViewById(R.id.imageSaveProfile).performClick();

		assertEquals(MainActivity.class, next(picture).getClass());
		assertFalse(ToyUser.getI().getToken().isEmpty());
		assertEquals("Anna", ownProfile().get("firstName").asText());
		// A nonzero profileImageLastChange shows that the server recorded the upload.
		assertTrue(ownProfile().get("profileImageLastChange").asLong() > 0);
		ToyImageLoader images = (ToyImageLoader) ImageProvider.getInstance();
		// Builds the storage URL of the logged-in user's profile image and requires a 200
		// response, so the upload reached the endpoint.
		HttpURLConnection uploaded = (HttpURLConnection) new URL(images.buildS3ImageUrl(images.profileImagePath(ToyUser.getI()))).openConnection();
		assertEquals(200, uploaded.getResponseCode());
	}

	/** the logged-in user's profile as the server holds it */
	JsonNode ownProfile() throws Exception {
		return AppStarter.post(server, "toy/33/user/getProfile", "{\"uid\":" + ToyUser.getI().getUserID() + ",\"token\":\""
				+ ToyUser.getI().getToken() + "\",\"userUid\":" + ToyUser.getI().getUserID() + "}");
	}

	/** Taps the picture, picks a 400x300 image from the gallery and lets the crop screen crop it. */
	static void pickAndCropImage(Activity picture) throws Exception {
		picture.findViewById(R.id.imageProfile).performClick();
		AppStarter.frame();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStarter.frame();
		ShadowActivity shadow = shadowOf(picture);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG is registered as the content behind a media URI, so the activity can read the
		// picked image through its ContentResolver.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(picture.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// Only create() runs on the crop screen. The result code and intent it has set by then are
		// handed back to the picture screen as its result.
		Activity cropScreen = Robolectric.buildActivity(CropImage.class, crop).create().get();
		shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		AppStarter.frame();
		// Drops the pick and crop launches, so that a later next() sees only the screen opened by
		// saving.
		shadow.clearNextStartedActivities();
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		Activity enterCode = start(new Intent(RuntimeEnvironment.getApplication(), RegisterEnterCodeActivity.class));
		// The server never sent this code, so it must refuse it, show the invalid-code dialog and
		// open no further screen.
		type(enterCode, R.id.activity_register_enter_registration_code_edittext, "123456");
		enterCode.findViewById(R.id.activity_register_request_code_submit_button).performClick();

		assertTrue(AppStarter.waitFor(() -> dialogText().contains(enterCode.getString(R.string.register_enter_code_invalid_title))));
		assertNull(shadowOf(enterCode).getNextStartedActivity());
	}

	@Test
	public void aTypedCodeWithoutAPictureRegistersToo() throws Exception {
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + PHONE + "\",\"deviceId\":\"android\"}");
		Activity enterCode = start(new Intent(RuntimeEnvironment.getApplication(), RegisterEnterCodeActivity.class));
		type(enterCode, R.id.activity_register_enter_registration_code_edittext, StubAccess.codeFor(server, PHONE));
		enterCode.findViewById(R.id.activity_register_request_code_submit_button).performClick();
		Activity firstName = next(enterCode);
		type(firstName, R.id.activity_register_enter_firstname_edittext, "Ben");
		firstName.findViewById(R.id.activity_register_request_code_submit_button).performClick();
		Activity picture = next(firstName);
		picture.findViewById(R.id.imageSaveProfile).performClick();

		assertEquals(MainActivity.class, next(picture).getClass());
		assertFalse(ToyUser.getI().getToken().isEmpty());
		// Skipping the picture leaves profileImageLastChange at 0.
		assertEquals(0, ownProfile().get("profileImageLastChange").asLong());
	}
}
