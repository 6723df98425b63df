/*
 * Checks that launching the app with no user logged in opens IntroActivity with its start button.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import de.velmevel.toy.activity.irl.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newUserSeesTheEntryScreen() throws Exception {
		Activity activity = AppStarter.launch().get();
		assertEquals(IntroActivity.class, activity.getClass());
		// The start button's presence shows that the intro layout was inflated.
		assertNotNull(activity.findViewById(R.id.intro_start_button));
	}
}
