/*
 * Checks logging out from the settings screen. The logout entry, found by its shown text, finishes
 * the screen and empties the stored token. It also starts the intro screen, and the server then
 * answers the old token with an error code. The token and uid are saved before the click, because
 * logging out empties the token that ToyUser.getI() gives.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.irl.IntroActivity;
import de.velmevel.toy.domain.ToyUser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
	public void logOutInTheSettingsClearsTheTokenAndShowsTheEntryScreenAgain() throws Exception {
		ToyUser me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
		String token = me.getToken();
		Long uid = me.getUserID();
		// Marks the current version as installed, as the app-start helpers do, before the settings
		// screen is built.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity settings = AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class).setup()).get();

		ArrayList<View> logout = new ArrayList<>();
		// The logout entry is found by its label text; get(0) throws if no view shows it.
		settings.getWindow().getDecorView().findViewsWithText(logout, settings.getString(R.string.settings_logout), View.FIND_VIEWS_WITH_TEXT);
		logout.get(0).performClick();

		assertTrue(AppStarter.waitFor(settings::isFinishing));
		assertEquals("", ToyUser.getI().getToken());
		// The intro screen's intent is read from the application's shadow rather than the settings
		// activity's, so that is where the start is recorded.
		Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), entry.getComponent().getClassName());
		// A freshly built intro screen must stay open, not finish at once.
		assertFalse(AppStarter.shown(Robolectric.buildActivity(IntroActivity.class, entry).setup()).get().isFinishing());
		// The saved uid and token are posted by hand to the profile call; the test expects
		// errorCode 2208 in the stub server's answer.
		assertEquals(2208, AppStarter.post(server, "toy/33/user/getProfile", "{\"uid\":" + uid + ",\"token\":\"" + token
				+ "\",\"userUid\":" + uid + "}").get("errorCode").asInt());
	}
}
