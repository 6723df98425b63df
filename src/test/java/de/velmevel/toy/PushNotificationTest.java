/*
 * Checks that a push message arriving while no screen is in front brings in the new data and posts
 * a system notification, and that the notification opens DiaryShowActivity_ at the entry the
 * message names. The test registers a second user on the server only, starts the main screen as
 * the logged-in user, waits for its first refresh and then pauses and stops it, so the app is in
 * the background when the message is delivered.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.activity.DiaryWallTest;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.FlipEndlessView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import unnamed.AbstractRefreshable;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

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
	public void aMessageWhileNoScreenIsShownBringsTheNewEntryAndBecomesANotificationThatOpensItsDiaryThere() throws Exception {
		// A second user, registered only on the server, creates and shares the diary.
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		ActivityController<?> main = PushRegistrationTest.startMain(server);
		// Waiting until the first refresh ends means the diary and entries made below are new to
		// the app and can only arrive through the message.
		assertTrue(AppStarter.waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing()));
		main.pause().stop();
		// after the app's refresh, Bob shares a diary and writes in it twice; the message tells of the first entry
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + ToyUser.getI().getUserID() + "]");
		long one = DiaryWallTest.addEntry(server, bob, diary, "one");
		DiaryWallTest.addEntry(server, bob, diary, "two");

		PushRegistrationTest.deliver(PushRegistrationTest.pushMessage("diaryEntry/create", "Bob wrote in his diary", "diaryUid", "" + diary)
				.putExtra("diaryEntryId", "" + one));
		DiaryWallTest.waitForLocal(1, 2);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected for the one message, although two entries were
		// added.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Sending the PendingIntent starts the activity from the application, where
		// getNextStartedActivity picks it up.
		notification.contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DiaryShowActivity_.class.getName(), open.getComponent().getClassName());
		DiaryShowActivity_ show = AppStarter.shown(Robolectric.buildActivity(DiaryShowActivity_.class, open).setup()).get();
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		// The pager's adapter fills asynchronously; the test waits until the current page holds
		// the entry that the message named, not the later second one.
		AppStarter.waitFor(() -> pages.getAdapter() != null
				&& one == ((DiaryEntry) pages.getAdapter().getItem(pages.getCurrentPage())).getDiaryEntryUid().longValue());
		assertEquals(one, ((DiaryEntry) pages.getAdapter().getItem(pages.getCurrentPage())).getDiaryEntryUid().longValue());
	}
}
