package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		assertTrue(AppStarter.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static void click(Activity a, String text) {
		android.view.View root = a.getWindow().getDecorView();
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		assertTrue(found.get(0).performClick());
	}

	@Test
	public void explore() throws Exception {
		Activity intro = AppStarter.launch().get();
		System.out.println(AppStarter.describe(intro.getWindow().getDecorView()));
		click(intro, intro.getString(R.string.intro_register));
		RegisterRequestCodeActivity reg = next(intro);
		System.out.println(AppStarter.describe(reg.getWindow().getDecorView()));
		Spinner country = reg.findViewById(R.id.registerPhoneCountry);
		for (int i = 0; i < country.getCount(); i++)
			if ("Germany".equals(country.getItemAtPosition(i)))
				country.setSelection(i);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		EditText phone = reg.findViewById(R.id.imageEmail);
		phone.setText("0170 12");
		System.out.println("error: " + phone.getError() + " enabled " + reg.findViewById(R.id.imageRequestCode).isEnabled());
		phone.setText("0170 1234567");
		System.out.println("error: " + phone.getError() + " enabled " + reg.findViewById(R.id.imageRequestCode).isEnabled());
		System.out.println(AppStarter.describe(reg.getWindow().getDecorView()));
		reg.findViewById(R.id.imageRequestCode).performClick();
		AppStarter.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
		System.out.println("code " + StubAccess.codeFor(server, "00491701234567"));
	}
}
