/*
 * Checks that the device registers for push messages and that its registration id reaches the
 * app's settings. It also holds helpers that the other push tests share: startMain logs in a user
 * and opens the main screen, pushMessage builds a RECEIVE intent, and deliver hands an intent
 * straight to GCMIntentService.
 */
package de.velmevel.toy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import de.velmevel.toy.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static ActivityController<MainActivity> startMain(StubServer server) throws Exception {
		AppStarter.loginNewUser(server, "00491702222222", "Alice");
		// Set before launch, so the launcher finds the current version stored as the last
		// installed one.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity intro = AppStarter.launch().get();
		// The launcher activity only starts the next screen; its started intent is used to build
		// MainActivity as Android would.
		return AppStarter.shown(Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup());
	}

	/** hands an intent that the app sent to its GCMIntentService on to the service, as Android would */
	static void deliver(Intent intent) {
		// Robolectric does not run started services by itself, so the service is built and
		// onHandleIntent is called directly on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	static Intent pushMessage(String cmd, String alert, String idKey, String id) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("cmd", cmd);
		message.putExtra("alert", alert);
		// The id goes under a caller-chosen extra key, such as THOUGHT_ID or diaryUid, as a
		// string.
		message.putExtra(idKey, id);
		return message;
	}

	@Test
	public void theDeviceRegistersItsPushIdWithTheServer() throws Exception {
		startMain(server);
		// Started services are queued; entries for other services are skipped until the one
		// addressed to GCMIntentService, or until the queue is empty.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (registration != null && !GCMIntentService.class.getName().equals(registration.getComponent().getClassName()))
			registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

		deliver(registration);

		String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(id.length() > 0);
		// The id reaches the settings only after the app has handled the registration further,
		// hence the wait.
		assertTrue(AppStarter.waitFor(() -> id.equals(ToyApplication.getSettingsPushRegistrationId().getValue())));
	}
}
