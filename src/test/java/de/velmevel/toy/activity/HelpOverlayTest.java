/*
 * Checks that the settings screen shows its help overlay on its first opening, hides it when the
 * overlay's close button is clicked, and does not show it on a second opening. A new user is
 * logged in before each test against a fresh stub server.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.HelpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpOverlayTest {

	StubServer server;

	@Before
	public void logIn() throws Exception {
		server = AppStarter.startServer();
		AppStarter.loginNewUser(server, "00491704444444", "Hella");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aScreenWithAHelpDocShowsItsHelpOnceAndItCanBeDismissed() throws Exception {
		Intent settings = MenuDocTest.openFromMenu("Settings");
		assertEquals(ToyUserSettingsActivity.class.getName(), settings.getComponent().getClassName());
		ToyUserSettingsActivity first = AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class, settings).setup()).get();
		assertTrue(AppStarter.waitFor(() -> HelpView.isHelpViewShowing(first)));
		// The close button is looked up from the window's decor view.
		first.getWindow().getDecorView().findViewById(R.id.btn_close).performClick();
		assertFalse(HelpView.isHelpViewShowing(first));

		// A second instance is built from the same intent. Its wait is expected to run out, and
		// only the assertion after it decides, so this test always takes the full wait time.
		ToyUserSettingsActivity again = AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class, settings).setup()).get();
		AppStarter.waitFor(() -> HelpView.isHelpViewShowing(again));
		assertFalse(HelpView.isHelpViewShowing(again));
	}
}
