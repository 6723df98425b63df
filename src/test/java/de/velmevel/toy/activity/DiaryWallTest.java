/*
 * Holds steps that other tests in this package call, and one test of the diary wall. The helpers
 * post to the stub server as a given user, launch the app into the main screen, and wait until the
 * local database holds given counts of diaries and entries. They also walk from the main screen to
 * the wall, and from the wall into a diary. Tests use them in that order: server data first, then
 * startMain, then waitForLocal, so the screens open on synced data.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.Diary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.DaoAccess;

@RunWith(RobolectricTestRunner.class)
public class DiaryWallTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- steps shared by the diary, event feed, settings and push tests of this package

	/** the app's user, logged in, as uid/token json */
	static JsonNode login(StubServer server, String phone, String firstName) throws Exception {
		// The login result is turned into JSON so it can be passed as the user argument of call,
		// like the node a registered user gives.
		return WriteThoughtTest.asJson(AppStarter.loginNewUser(server, phone, firstName));
	}

	public static JsonNode call(StubServer server, JsonNode user, String path, String fields) throws Exception {
		// Every path is put under the toy/33/ prefix; fields holds comma-separated JSON members
		// without braces, as the callers here build them.
		return WriteThoughtTest.call(server, user, "toy/33/" + path, fields);
	}

	public static long createDiary(StubServer server, JsonNode owner, String title) throws Exception {
		// The new diary's uid is read from result.diaryUid of the answer.
		return call(server, owner, "diary/create", "\"title\":\"" + title + "\"").get("result").get("diaryUid").asLong();
	}

	public static long addEntry(StubServer server, JsonNode owner, long diaryUid, String text) throws Exception {
		// Each entry is sent with attachmentType 0; its uid is read from result.diaryEntryUid.
		return call(server, owner, "diaryEntry/create", "\"diaryUid\":" + diaryUid + ",\"text\":\"" + text + "\",\"attachmentType\":0")
				.get("result").get("diaryEntryUid").asLong();
	}

	/** the diaries as the server sends them to the user */
	static JsonNode serverDiaries(StubServer server, JsonNode user) throws Exception {
		// With no extra fields, the diaries array of the refresh answer is returned.
		return call(server, user, "refresh/getRefresh", "").get("diaries");
	}

	/** starts the app from its launcher as the logged-in user and goes on to the main screen */
	static Activity startMain() throws Exception {
		// Set before launching; openMainScreen in MainScreenTest takes the same step and then
		// checks that the launcher starts MainActivity.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity intro = AppStarter.launch().get();
		// Robolectric records the launcher's started intent without creating the activity, so
		// MainActivity is built and set up from that intent here.
		return AppStarter.shown(Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup()).get();
	}

	public static void waitForLocal(long diaries, long entries) throws Exception {
		// Polls until both counts match exactly, so more rows fail too: e.g. waitForLocal(1, 3)
		// needs one diary and three entries. The assertion fails when AppStarter.waitFor returns
		// false.
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getDiaryDao().count() == diaries
				&& DaoAccess.getManager().getDaoSession().getDiaryEntryDao().count() == entries));
	}

	/** the main screen's diary button opens the wall */
	static DiaryWallActivity_ openWall(Activity main) {
		// The cast holds only if the primary button starts the wall.
		main.findViewById(R.id.MainActivity_primaryButton).performClick();
		return (DiaryWallActivity_) AppStarter.next(main);
	}

	/** the wall's first page opens its diary */
	static DiaryShowActivity_ openFirstDiary(DiaryWallActivity_ wall) throws InterruptedException {
		ViewPager pager = (ViewPager) wall.findViewById(R.id.diary_wall_pager);
		// Waits until the pager has a child to click, so a wall with no diaries fails here rather
		// than on getChildAt.
		assertTrue(AppStarter.waitFor(() -> pager.getChildCount() > 0));
		pager.getChildAt(0).performClick();
		return (DiaryShowActivity_) AppStarter.next(wall);
	}

	// ---- the job

	@Test
	public void theWallShowsADotPerDiaryAndTappingOneOpensIt() throws Exception {
		// Two own diaries, no shared ones and no entries.
		JsonNode me = login(server, "00491702222222", "Alice");
		createDiary(server, me, "Holidays");
		createDiary(server, me, "Work");
		Activity main = startMain();
		waitForLocal(2, 0);

		DiaryWallActivity_ wall = openWall(main);

		ViewPager pager = (ViewPager) wall.findViewById(R.id.diary_wall_pager);
		// The wait's result is not asserted; the three checks after it report which part is wrong.
		AppStarter.waitFor(() -> AppStarter.describe(pager).contains("Holidays") && AppStarter.describe(pager).contains("Work"));
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(AppStarter.describe(pager).contains("Holidays"));
		assertTrue(AppStarter.describe(pager).contains("Work"));
		assertEquals(View.VISIBLE, wall.findViewById(R.id.diary_wall_indicator).getVisibility());
		// The first page's tag holds its Diary, whose uid the started intent must carry as the
		// diaryUid extra; the default of -1 makes a missing extra fail.
		Diary first = (Diary) pager.getChildAt(0).getTag();
		pager.getChildAt(0).performClick();
		Intent show = shadowOf(wall).getNextStartedActivity();
		assertEquals(DiaryShowActivity_.class.getName(), show.getComponent().getClassName());
		assertEquals(first.getDiaryUid().longValue(), show.getLongExtra("diaryUid", -1));
	}
}
