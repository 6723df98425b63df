package de.velmevel.toy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.velmevel.toy.activity.DiaryShowActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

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
	public void aMessageWhileNoScreenIsShownBecomesANotificationThatOpensItsDiary() throws Exception {
		PushRegistrationTest.startMain(server).pause().stop();

		PushRegistrationTest.deliver(PushRegistrationTest.pushMessage("diaryEntry/create", "Bob wrote in his diary", "diaryUid", "4711"));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DiaryShowActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals(4711L, open.getLongExtra("diaryUid", -1));
	}
}
