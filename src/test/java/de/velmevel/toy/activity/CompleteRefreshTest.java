/*
 * Checks that the settings' clean-database button refetches everything from the server. A diary
 * made on the server is synced, then deleted from the local database, and the button must bring it
 * back.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.DaoAccess;

@RunWith(RobolectricTestRunner.class)
public class CompleteRefreshTest {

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
	public void aCompleteRefreshLoadsTheLocalDataAnew() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, me, "Mine");
		ToyUserSettingsActivity settings = SettingsTest.openSettings(DiaryWallTest.startMain()).get();
		DiaryWallTest.waitForLocal(1, 0);
		// local data lost; an ordinary refresh only asks for what changed since the last one
		DaoAccess.getManager().getDaoSession().getDiaryDao().deleteByKey(diary);

		SettingsTest.button(settings.getWindow().getDecorView(), R.string.settings_clean_db).performClick();

		// A non-null load by the diary's key proves the row was fetched again from the server.
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getDiaryDao().load(diary) != null));
	}
}
