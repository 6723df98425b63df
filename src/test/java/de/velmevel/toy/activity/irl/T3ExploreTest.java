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
		section("merge via main", () -> {
			String phone = "00491702222222";
			AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
			AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone) + "\",\"firstName\":\"Old\",\"deviceId\":\"test\"}");
			AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
			String code = StubAccess.codeFor(server, phone);
			ToyUser me = AppStarter.loginNewUser(server, "00491703333333", "Alice");
			ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
			Intent link = new Intent(app(), de.velmevel.toy.activity.MainActivity.class).setData(Uri.parse("http://127.0.0.1/toy/merge?rc=" + code));
			Activity main = start(link);
			OUT.println("main finishing " + main.isFinishing());
			boolean ok = AppStarter.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null && shadowOf(app()).peekNextStartedActivity().getComponent().getClassName().contains("Merge"));
			OUT.println("ok " + ok + " next " + shadowOf(app()).peekNextStartedActivity() + " main next " + shadowOf(main).peekNextStartedActivity());
		});
	}
}
