package de.velmevel.toy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.UncachedSpiceService;

import de.velmevel.is.PortalISApplication;
import de.velmevel.toy.domain.ToyUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubAccess;
import stubserver.StubServer;
import unnamed.ValueDescriptor;

/**
 * Starts the app as Android would: the manifest's application (as TestToyApplication) is created by Robolectric, then
 * the launcher activity is resolved from the manifest and launched. Also starts the stand-in server and logs a user in,
 * as the tests need.
 */
public final class AppStarter {

	private AppStarter() {
	}

	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.velmevel.toy");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		bindSpiceService();
		return shown(Robolectric.buildActivity(launcher, launch).setup());
	}

	/**
	 * Runs the main looper for one frame: its clock moves on by the frame delay, so that the frame that the app asked
	 * for (layout, drawing, the action bar's menu, animation steps) runs, and what fell due meanwhile.
	 */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	/**
	 * Runs the main looper frame by frame for the given time of its clock. One idleFor of that time would hold back the
	 * app's messages behind a frame that the app asked for until the time has passed.
	 */
	public static void frames(Duration time) {
		for (Duration passed = Duration.ZERO; passed.compareTo(time) < 0; passed = passed.plus(ShadowChoreographer.getFrameDelay()))
			frame();
	}

	/** The started activity after its first frame, as the user first sees it: laid out and with its menu. */
	public static <A extends Activity> ActivityController<A> shown(ActivityController<A> started) {
		frame();
		return started;
	}

	/** The intent that Android starts for a link: the VIEW intent, resolved through the manifest's intent-filters. */
	public static Intent link(String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		return view.setClassName(target.packageName, target.name);
	}

	/** Robolectric binds no service by itself: the app's spice service is handed to the SpiceManagers here. */
	public static void bindSpiceService() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), UncachedSpiceService.class),
				Robolectric.setupService(UncachedSpiceService.class).onBind(new Intent()));
	}

	/** Starts the stand-in server on a free loopback port and points the app's portal settings at it. */
	@SuppressWarnings("unchecked")
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(0);
		Field port = PortalISApplication.class.getDeclaredField("portalPort");
		port.setAccessible(true);
		((ValueDescriptor<Integer>) port.get(null)).setValue(server.getPort());
		bindSpiceService();
		return server;
	}

	/** A new app process: the singletons of an earlier test held another database, user or server. */
	public static void freshProcess(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Another user, registered on the server only (another device); the reply holds uid and token. */
	public static JsonNode register(StubServer server, String phone, String firstName) throws Exception {
		post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
		return post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone)
				+ "\",\"firstName\":\"" + firstName + "\",\"deviceId\":\"test\"}");
	}

	/** Builds the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return shown(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup()).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a new user on the server with a code sent to the phone, and logs the app in as that user. */
	public static ToyUser loginNewUser(StubServer server, String phone, String firstName) throws Exception {
		post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
		JsonNode user = post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone)
				+ "\",\"firstName\":\"" + firstName + "\",\"deviceId\":\"test\"}");
		ToyUser toyUser = ToyUser.create(user.get("uid").asLong());
		toyUser.setToken(user.get("token").asText());
		return toyUser;
	}

	public static JsonNode post(StubServer server, String path, String json) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-type", "application/json;charset=UTF-8");
		try (OutputStream out = con.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	/**
	 * Runs the main looper, a frame at a time, until the condition holds or ten seconds have passed (network answers
	 * arrive late).
	 */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			frame();
			Thread.sleep(20);
		}
		return true;
	}

	/** Whether the user sees the view: it and all its parents are visible and not faded out, and part of it is on the screen */
	public static boolean shows(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0)
				return false;
		return view.getGlobalVisibleRect(new Rect());
	}

	/** The texts and buttons that a screen shows, one a line */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(view instanceof Button ? "[button] " : "[text] ").append(((TextView) view).getText()).append('\n');
		else if (view.isClickable() && view.getContentDescription() != null)
			out.append("[button] ").append(view.getContentDescription()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}
}
