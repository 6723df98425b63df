/*
 * Checks the diary screen of a diary shared with the app's user. The entries show as flip-view
 * pages, newest first, and a seek bar follows the page. Each entry that is reached is reported as
 * read to the server. The other user creates and shares the diary and writes three entries through
 * the stub server; the app starts, waits for the sync, and opens the diary from the wall. The two
 * static helpers read back the server's per-entry state and find the page the flip view shows.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.ui.view.FlipEndlessView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryShowTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the entry's read state for the user, as the server sends it */
	static int serverState(StubServer server, JsonNode user, long entryUid) {
		JsonNode diaries;
		// The server call's checked exception is wrapped unchecked so the method can be called
		// inside waitFor lambdas.
		try {
			diaries = DiaryWallTest.serverDiaries(server, user);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Every entry of every diary is searched; the first entry with the uid gives its state. In
		// the test below that is 0 before the entry is reached and 1 after. A uid found nowhere
		// fails the test instead of returning a value.
		for (JsonNode d : diaries)
			for (JsonNode e : d.get("diaryEntries"))
				if (e.get("diaryEntryUid").asLong() == entryUid)
					return e.get("state").asInt();
		throw new AssertionError("no entry " + entryUid);
	}

	/** the page that the flip view shows: the child between the pages before and after it, or its only one */
	static View shownPage(FlipEndlessView pages) {
		// With more than one child, index 1 is taken as the shown page between its neighbours;
		// with one child, or none, index 0 is used, which gives null while the view is empty.
		return pages.getChildAt(pages.getChildCount() > 1 ? 1 : 0);
	}

	@Test
	public void entriesArePagesNewestFirstFlippingAndTheSeekBarMoveAndAReachedEntryIsMarkedRead() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + me.get("uid") + "]");
		long one = DiaryWallTest.addEntry(server, bob, diary, "one");
		long two = DiaryWallTest.addEntry(server, bob, diary, "two");
		long three = DiaryWallTest.addEntry(server, bob, diary, "three");
		android.app.Activity main = DiaryWallTest.startMain();
		// One diary and three entries must be stored locally before the wall is opened.
		DiaryWallTest.waitForLocal(1, 3);

		// With one diary on the wall, its first page is the shared diary.
		DiaryShowActivity_ show = DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));

		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		SeekBar timeLine = (SeekBar) show.findViewById(R.id.diary_show_timeLine);
		// This wait's result is not asserted; the assertions after it report which part is wrong.
		// With the adapter newest first, the oldest entry, one, sits at page 2 of 0 to 2.
		AppStarter.waitFor(() -> pages.getPageCount() == 3 && pages.getCurrentPage() == 2 && shownPage(pages) != null
				&& AppStarter.describe(shownPage(pages)).contains("one"));
		assertEquals(3, pages.getPageCount());
		assertEquals(three, ((DiaryEntry) pages.getAdapter().getItem(0)).getDiaryEntryUid().longValue());
		assertEquals(one, ((DiaryEntry) pages.getAdapter().getItem(2)).getDiaryEntryUid().longValue());
		assertEquals(View.VISIBLE, timeLine.getVisibility());
		assertEquals(2, timeLine.getMax());
		// it opens on the first unread entry, which counts as reached
		assertEquals(2, pages.getCurrentPage());
		View page = shownPage(pages);
		assertTrue(AppStarter.describe(page).contains("one"));
		// the entry's date, no debug text
		assertEquals(DateUtils.formatDateTime(show, ((DiaryEntry) pages.getAdapter().getItem(2)).getCreationTimestamp().getTime(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE),
				((TextView) page.findViewById(R.id.msgPostedOn)).getText().toString());
		// The seek bar's max is the page count minus one, 2 here, and its progress follows the
		// page, so page 2 gives progress 2.
		AppStarter.waitFor(() -> timeLine.getProgress() == 2);
		assertEquals(2, timeLine.getProgress());
		// Opening on the oldest entry marks it read on the server: its state goes from 0 to 1.
		assertTrue(AppStarter.waitFor(() -> serverState(server, me, one) == 1));

		// Flipping to the middle page moves the seek bar to 1 and marks entry two read, while
		// entry three, not yet reached, stays at 0.
		pages.flipToPage(1);
		AppStarter.waitFor(() -> timeLine.getProgress() == 1);
		assertEquals(1, timeLine.getProgress());
		assertTrue(AppStarter.waitFor(() -> serverState(server, me, two) == 1));
		assertEquals(0, serverState(server, me, three));

		// The seek bar's listener is driven as if the user dragged to 0. The page must then be 0
		// with no wait, and that reached entry, three, is marked read too.
		shadowOf(timeLine).getOnSeekBarChangeListener().onProgressChanged(timeLine, 0, true);
		assertEquals(0, pages.getCurrentPage());
		assertTrue(AppStarter.waitFor(() -> serverState(server, me, three) == 1));
	}
}
