/*
 * Robolectric tests of the update screen that runs after the app version changes. Setting the
 * stored last installed version to 3.3.2 makes a launch go from the intro to the main screen,
 * which finishes and starts the update screen. The tests check that the user cannot leave while
 * the update hangs on a silent server, that a finished update reports counts for each kind and
 * stores the new version, and that updateNeeded compares the stored version with the current one.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesForNewAppVersionTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		// The first test stops the server itself and sets the field to null, so here it may
		// already be gone.
		if (server != null)
			server.stop();
	}

	@Test
	public void theUserCannotLeaveWhileTheUpdateRuns() throws Exception {
		DiaryWallTest.login(server, "00491702222222", "Alice");
		ToyApplication.getI().setLastInstalledAppVersion("3.3.2");
		Activity intro = AppStarter.launch().get();
		// The main screen is built from the intent the intro started, and only create is run.
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).create().get();
		int port = server.getPort();
		// The server is stopped and the field set to null so that @After does not stop it a second
		// time.
		server.stop();
		server = null;
		// a portal that takes the request and never answers keeps the update running
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			Activity updates = AppStarter.next(main);
			// While the update runs, Back must not finish the screen, and the close button stays
			// disabled.
			updates.onBackPressed();
			assertFalse(updates.isFinishing());
			assertFalse(updates.findViewById(R.id.updateCloseButton).isEnabled());
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void afterANewVersionTheUpdateRunsCountsPerKindAndTheUserLeavesOnlyWhenDone() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		// One diary with two entries gives the expected counts of 1 diary and 2 entries.
		long diary = DiaryWallTest.createDiary(server, me, "Mine");
		DiaryWallTest.addEntry(server, me, diary, "one");
		DiaryWallTest.addEntry(server, me, diary, "two");
		ToyApplication.getI().setLastInstalledAppVersion("3.3.2");
		Activity intro = AppStarter.launch().get();
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).create().get();
		// The main screen finishes because it hands over to the update screen.
		assertTrue(main.isFinishing());

		Activity updates = AppStarter.next(main);

		assertEquals(UpdatesForNewAppVersionActivity.class, updates.getClass());
		Button close = (Button) updates.findViewById(R.id.updateCloseButton);
		assertTrue(AppStarter.waitFor(close::isEnabled));
		// The entry count row may fill in after the button is enabled, so it gets its own wait.
		assertTrue(AppStarter.waitFor(() -> text(updates, R.id.updatesForNewAppVersionRowDiaryEntriesStatus).length() > 0));
		assertEquals("1 Diaries saved", text(updates, R.id.updatesForNewAppVersionRowDiariesStatus));
		assertEquals("2 Diary entries saved", text(updates, R.id.updatesForNewAppVersionRowDiaryEntriesStatus));
		// A finished update stores the current version, which the next test shows to be 3.3.3.
		assertEquals("3.3.3", ToyApplication.getI().getLastInstalledAppVersion());
	}

	@Test
	public void theUpdateIsNeededOnlyWhenTheStoredVersionDiffers() {
		ToyApplication.getI().setLastInstalledAppVersion("3.3.3");
		assertFalse(UpdatesForNewAppVersionActivity.updateNeeded());
		ToyApplication.getI().setLastInstalledAppVersion("3.3.2");
		assertTrue(UpdatesForNewAppVersionActivity.updateNeeded());
		ToyApplication.getI().setLastInstalledAppVersion("3.3.3.1");
		assertTrue(UpdatesForNewAppVersionActivity.updateNeeded());
	}
}
