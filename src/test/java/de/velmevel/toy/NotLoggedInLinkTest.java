/*
 * Checks what a user who is not logged in reaches by following a link into the app: a diary link
 * sends them on to IntroActivity with the link kept as the intent's data, and a merge link leads
 * to IntroActivity too.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.activity.irl.IntroActivity;
import de.velmevel.toy.activity.irl.RegisterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotLoggedInLinkTest {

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
	public void aUserNotLoggedInWhoOpensADiaryLinkIsSentToTheEntryScreen() throws Exception {
		Uri link = Uri.parse("http://127.0.0.1/toy/diary?duid=4711&rc=ABCDEF");
		// Only create() runs; the redirect and the finish already happen during creation, before
		// the screen would be shown.
		Activity diary = Robolectric.buildActivity(DiaryShowActivity_.class, new Intent(Intent.ACTION_VIEW, link)).create().get();

		Intent next = shadowOf(diary).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getData());
		// isFinishing confirms that the diary screen closed itself during create.
		assertTrue(diary.isFinishing());
	}

	@Test
	public void aUserNotLoggedInWhoOpensAMergeLinkSeesTheEntryScreen() throws Exception {
		// AppStarter.link resolves the URL through the manifest's intent-filters, so this also
		// checks which activity the merge link reaches first.
		Activity main = RegisterTest.start(AppStarter.link("http://127.0.0.1:18080/toy/merge?rc=ABCDEF"));
		Activity intro = AppStarter.next(main);

		assertEquals(IntroActivity.class, intro.getClass());
		// Unlike the diary screen, the entry screen stays open.
		assertFalse(intro.isFinishing());
	}
}
