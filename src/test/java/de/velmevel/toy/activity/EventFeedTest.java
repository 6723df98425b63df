/*
 * Checks the events screen, which opens from the menu and lists, newest first, four things the
 * other user did for the app's user. A tap on a row starts the diary screen or the thought thread
 * with that item's ids. The other user shares a thought, shares a diary, writes an entry and
 * comments on the thought, in that order. The list therefore reads back in reverse.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventFeedTest {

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
	public void theFeedListsWhatHappenedNewestFirstAndTappingOpensTheThoughtOrDiary() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long thought = DiaryWallTest.call(server, bob, "thought/createWithPersons",
				"\"text\":\"hello\",\"attachmentType\":0,\"recipients\":[" + me.get("uid") + "]").get("thoughtUid").asLong();
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + me.get("uid") + "]");
		long entry = DiaryWallTest.addEntry(server, bob, diary, "new entry");
		DiaryWallTest.call(server, bob, "thought/addComment", "\"thoughtUid\":" + thought + ",\"text\":\"and more\"");

		// The menu's Events item is followed only as far as its intent; the screen is built from
		// that intent once the sync is done.
		Intent fromMenu = MenuDocTest.openFromMenu("Events");
		assertEquals(ViewActivitiesActivity_.class.getName(), fromMenu.getComponent().getClassName());
		// One diary and one entry must be stored locally before the feed is built.
		DiaryWallTest.waitForLocal(1, 1);
		Activity feed = AppStarter.shown(Robolectric.buildActivity(ViewActivitiesActivity_.class, fromMenu).setup()).get();

		ListView list = (ListView) feed.findViewById(R.id.myActivityList);
		// Both the adapter and the drawn rows must reach four, since the clicks below use the
		// drawn children.
		AppStarter.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
		assertEquals(4, list.getAdapter().getCount());
		// describe writes each text as a line starting with [text], as the menu test in
		// MainScreenTest shows. Splitting at a line break before that mark gives the pieces
		// checked in order, newest event first.
		String[] rows = AppStarter.describe(list).split("\n\\[text\\] ");
		assertTrue(rows[0], rows[0].contains("commented on the thought of Bob"));
		assertTrue(rows[1], rows[1].contains("wrote in the diary Bobs days"));
		assertTrue(rows[2], rows[2].contains("shared the diary Bobs days"));
		assertTrue(rows[3], rows[3].contains("shared a thought"));

		// The entry row opens the diary screen on that entry: the diary as diaryUid, a long extra,
		// and the entry as diaryEntryId, a serializable Long.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(DiaryShowActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals(diary, open.getLongExtra("diaryUid", -1));
		assertEquals(entry, ((Long) open.getSerializableExtra("diaryEntryId")).longValue());

		// The diary-share row opens the same screen but passes the diary as diaryId, a
		// serializable Long, not as diaryUid.
		list.performItemClick(list.getChildAt(2), 2, 0);
		open = shadowOf(feed).getNextStartedActivity();
		assertEquals(DiaryShowActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals(diary, ((Long) open.getSerializableExtra("diaryId")).longValue());

		// For the thought row, only that the thought's uid appears somewhere in the extras is
		// checked, not under which key.
		list.performItemClick(list.getChildAt(3), 3, 0);
		open = shadowOf(feed).getNextStartedActivity();
		assertEquals(ThoughtThreadActivity_.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getExtras().toString(), open.getExtras().toString().contains(String.valueOf(thought)));
	}
}
