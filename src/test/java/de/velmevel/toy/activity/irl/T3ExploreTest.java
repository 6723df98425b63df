package de.velmevel.toy.activity.irl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.ToyUserSettingsActivity;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubAccess;
import stubserver.StubServer;
import unnamed.UserParcelConverter;

@RunWith(RobolectricTestRunner.class)
public class T3ExploreTest {
	static java.io.PrintStream OUT;
	static { try { OUT = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/t3-explore.txt", true), true); } catch (Exception e) { throw new RuntimeException(e); } }
	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
		if (!c.get().isFinishing())
			c.start().postCreate(null).resume().visible();
		return c.get();
	}

	static Activity next(Activity from) throws Exception {
		if (!AppStarter.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null))
			throw new AssertionError("nothing started from " + from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		OUT.println("started " + intent);
		return start(intent);
	}

	interface Step { void run() throws Exception; }
	void section(String name, Step r) {
		OUT.println("==== " + name);
		try { r.run(); } catch (Throwable t) { t.printStackTrace(OUT); }
	}
	static String dlg() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "no dialog" : (d.isShowing() ? "" : "(closed) ") + AppStarter.describe(d.getWindow().getDecorView());
	}

	static JsonNode register(StubServer server, String phone, String name, String password) throws Exception {
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
		JsonNode u = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone)
				+ "\",\"firstName\":\"" + name + "\",\"deviceId\":\"test\"}");
		if (password != null)
			OUT.println("pw " + AppStarter.post(server, "toy/33/user/updateProfile", "{\"uid\":" + u.get("uid") + ",\"token\":" + u.get("token")
				+ ",\"newPassword\":\"" + UserParcelConverter.getInstance().encodePassword(password) + "\",\"email\":\"" + name.toLowerCase() + "@example.org\"}"));
		return u;
	}

	static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	@Test
	public void explore() throws Exception {
		section("pic", () -> {
			String PHONE = "00491701234567";
			AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + PHONE + "\",\"deviceId\":\"android\"}");
			Activity enterCode = start(new Intent(app(), RegisterEnterCodeActivity.class));
			((EditText) enterCode.findViewById(R.id.activity_register_enter_registration_code_edittext)).setText(StubAccess.codeFor(server, PHONE));
			ShadowLooper.idleMainLooper();
			enterCode.findViewById(R.id.activity_register_request_code_submit_button).performClick();
			Activity firstName = next(enterCode);
			((EditText) firstName.findViewById(R.id.activity_register_enter_firstname_edittext)).setText("Ben");
			ShadowLooper.idleMainLooper();
			firstName.findViewById(R.id.activity_register_request_code_submit_button).performClick();
			Activity picture = next(firstName);
			OUT.println("portal " + ToyApplication.getI().getPortalBaseUrl() + " server port " + server.getPort());
			RegisterTest.pickAndCropImage(picture);
			picture.findViewById(R.id.imageSaveProfile).performClick();
			Activity main = next(picture);
			OUT.println("main " + main);
			java.lang.reflect.Field sf = StubServer.class.getDeclaredField("store"); sf.setAccessible(true);
			Object store = sf.get(server);
			java.lang.reflect.Field imf = store.getClass().getDeclaredField("images"); imf.setAccessible(true);
			OUT.println("images " + ((java.util.Map) imf.get(store)).keySet());
			unnamed.ToyImageLoader images = (unnamed.ToyImageLoader) unnamed.ImageProvider.getInstance();
			OUT.println("url " + images.buildS3ImageUrl(images.profileImagePath(ToyUser.getI())));
			java.lang.reflect.Field ins = unnamed.S3Storage.class.getDeclaredField("instance"); ins.setAccessible(true);
			OUT.println("s3 " + ins.get(null));
		});
	}
}
