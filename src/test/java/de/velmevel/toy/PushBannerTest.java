/*
 * Checks that a push message arriving while MainActivity is shown appears as an in-app banner, and
 * that clicking the banner starts ThoughtThreadActivity_ with the message's thought id.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.ThoughtThreadActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {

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
	public void aMessageWhileAScreenIsShownBecomesABannerThatOpensItsThought() throws Exception {
		// startMain logs in a new user and opens the main screen through the launcher activity.
		MainActivity main = PushRegistrationTest.startMain(server).get();

		PushRegistrationTest.deliver(PushRegistrationTest.pushMessage("thought/create", "Bob sent a thought", "THOUGHT_ID", "4712"));
		// The banner text is added later on the main looper, so the test runs frames until it
		// appears.
		AppStarter.waitFor(() -> AppStarter.describe(main.getWindow().getDecorView()).contains("Bob sent a thought"));

		View banner = main.getWindow().getDecorView().findViewById(R.id.textMsg);
		assertTrue(AppStarter.describe(banner).contains("Bob sent a thought"));
		banner.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ThoughtThreadActivity_.class.getName(), open.getComponent().getClassName());
		// The id arrives as the string extra 4712 and is passed on as a long; -1 would mean the
		// extra is missing.
		assertEquals(4712L, open.getLongExtra("THOUGHT_ID", -1));
	}
}
