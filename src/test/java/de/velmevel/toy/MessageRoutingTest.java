/*
 * Checks which activity GCMIntentService.getTargetActivity picks for a push command: thought
 * commands open the thought thread, diary and diaryEntry commands open the diary, and other
 * commands, null included, fall back to MainActivity.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertEquals;

import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.ThoughtThreadActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {

	@Test
	public void messagesOpenTheThoughtTheDiaryOrTheMainScreen() {
		assertEquals(ThoughtThreadActivity_.class, GCMIntentService.getTargetActivity("thought/create"));
		assertEquals(ThoughtThreadActivity_.class, GCMIntentService.getTargetActivity("thought/addComment"));
		assertEquals(DiaryShowActivity_.class, GCMIntentService.getTargetActivity("diary/share"));
		assertEquals(DiaryShowActivity_.class, GCMIntentService.getTargetActivity("diaryEntry/addComment"));
		// A command with another prefix maps to the main screen.
		assertEquals(MainActivity.class, GCMIntentService.getTargetActivity("user/birthday"));
		assertEquals(MainActivity.class, GCMIntentService.getTargetActivity(null));
	}
}
