/*
 * Robolectric test of the intro flow. Pressing the start button fetches the doc tree from the stub
 * server and starts the first step screen. Each step's next button starts the following step with
 * its number in INTRO_STEP_NR, and the last step leads on to IntroActivity. The test walks through
 * the two steps, building each step activity from the intent that the screen before it started.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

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
	public void howItWorksFetchesTheDocTreeAndShowsTheIntroSteps() throws Exception {
		IntroActivity intro = (IntroActivity) AppStarter.launch().get();
		intro.findViewById(R.id.intro_start_button).performClick();
		// The doc tree is fetched asynchronously, so the test peeks until an activity has been
		// started.
		assertTrue(AppStarter.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(IntroStepActivity.class.getName(), next.getComponent().getClassName());

		// the steps one after the other: each step's next button starts the next step, the last one the entry screen
		IntroStepActivity first = AppStarter.shown(Robolectric.buildActivity(IntroStepActivity.class, next).setup()).get();
		assertFalse(first.isFinishing());
		first.findViewById(R.id.nextButton).performClick();
		Intent second = shadowOf(first).getNextStartedActivity();
		// The second step carries number 1, and the first screen is step 0.
		assertEquals(1, second.getIntExtra("INTRO_STEP_NR", 0));
		IntroStepActivity last = AppStarter.shown(Robolectric.buildActivity(IntroStepActivity.class, second).setup()).get();
		assertFalse(last.isFinishing());
		last.findViewById(R.id.nextButton).performClick();
		// Leaving the last step starts IntroActivity.
		assertEquals(IntroActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}
}
