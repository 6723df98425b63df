/*
 * Checks the user settings screen. Its fields show the user's values, edits reach the server once
 * the screen closes, and reopening shows the kept values. A second test checks that ticking the
 * push box changes the user's new-thoughts value from 4 to 2 at once. openSettings waits for the
 * phone number before building the screen, and the other settings tests open it through this
 * helper too.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** opens the settings once the app holds the user's phone number from the server: the screen reads it as it opens */
	static ActivityController<ToyUserSettingsActivity> openSettings(Activity from) throws InterruptedException {
		assertTrue(AppStarter.waitFor(() -> ToyUser.getI().getPhoneProperty().getValue() != null));
		return AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class, new Intent(from, ToyUserSettingsActivity.class)).setup());
	}

	/** the screen's button with the given label */
	static android.widget.Button button(android.view.View root, int label) {
		// Searches depth-first: the root itself first, then each child in order. The first match
		// wins and null means none. Labels are compared with the string resource looked up in the
		// view's own context.
		if (root instanceof android.widget.Button && ((android.widget.Button) root).getText().toString().equals(root.getContext().getString(label)))
			return (android.widget.Button) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.widget.Button b = button(((android.view.ViewGroup) root).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}

	static String text(Activity a, int id) {
		// Fails with a ClassCastException if the view is not an EditText, and with a
		// NullPointerException if no view has the id.
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theFieldsShowTheUsersValuesAndChangesAreSentAsOneUpdateOnPauseAndKept() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		Activity main = DiaryWallTest.startMain();
		ActivityController<ToyUserSettingsActivity> settings = openSettings(main);
		assertTrue(AppStarter.waitFor(() -> "Alice".equals(text(settings.get(), R.id.pu_firstname))));
		// The phone field shows the number without its prefix: 00491702222222 shows as 1702222222.
		assertEquals("1702222222", text(settings.get(), R.id.pu_phone));

		((EditText) settings.get().findViewById(R.id.pu_firstname)).setText("Alicia");
		((EditText) settings.get().findViewById(R.id.pu_city)).setText("Berlin");
		// The server still has the old name while the screen is open, so typing alone sends
		// nothing.
		JsonNode before = DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid"));
		assertEquals("Alice", before.get("firstName").asText());
		// Pausing and closing the screen is what sends both edits.
		settings.pause().stop().destroy();

		assertTrue(AppStarter.waitFor(() -> {
			try {
				JsonNode p = DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid"));
				return "Alicia".equals(p.get("firstName").asText()) && "Berlin".equals(p.get("city").asText());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		Activity again = openSettings(main).get();
		// The result of this wait is not asserted. The equality checks below report the actual
		// values if it times out.
		AppStarter.waitFor(() -> "Alicia".equals(text(again, R.id.pu_firstname)) && "Berlin".equals(text(again, R.id.pu_city)));
		assertEquals("Alicia", text(again, R.id.pu_firstname));
		assertEquals("Berlin", text(again, R.id.pu_city));
	}

	@Test
	public void aUserNotifiedBySmsGetsPushAloneWhenTheBoxIsTicked() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		// The value is set on the server before the app starts, and the test then waits until
		// ToyUser holds 4.
		DiaryWallTest.call(server, me, "user/updateProfile", "\"getNewThoughtsVia\":4");
		Activity main = DiaryWallTest.startMain();
		assertTrue(AppStarter.waitFor(() -> Integer.valueOf(4).equals(ToyUser.getI().getGetNewThoughtsVia())));
		ActivityController<ToyUserSettingsActivity> settings = openSettings(main);
		android.widget.CheckBox push = (android.widget.CheckBox) settings.get().findViewById(R.id.pu_cb_notification_push);
		// The box is clicked only after it is enabled.
		assertTrue(AppStarter.waitFor(push::isEnabled));
		push.performClick();
		// The new value is in ToyUser right after the click, with no pause in between.
		assertEquals(Integer.valueOf(2), ToyUser.getI().getGetNewThoughtsVia());
	}
}
