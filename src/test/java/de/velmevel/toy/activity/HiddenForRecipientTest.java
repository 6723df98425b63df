/*
 * Checks that a comment the diary owner hid stays hidden for a recipient, both after the first
 * sync and after a later refresh brings the entry again. The other user shares a diary, writes one
 * entry, adds two comments and hides the second. The app stores both comments, and the diary
 * screen's page adapter for the entry then holds two items. The visible comment is at index 1.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.ui.view.DynamicFlipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.AbstractRefreshable;
import unnamed.DaoAccess;

@RunWith(RobolectricTestRunner.class)
public class HiddenForRecipientTest {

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
	public void aCommentTheOwnerHidForTheRecipientsStaysHiddenForARecipient() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + me.get("uid") + "]");
		long entry = DiaryWallTest.addEntry(server, bob, diary, "one");
		// Both comment calls and the hide call name the entry by its diary uid and entry uid.
		String on = "\"diaryUid\":" + diary + ",\"diaryEntryUid\":" + entry;
		long shown = DiaryWallTest.call(server, bob, "diaryEntry/addComment", on + ",\"text\":\"shown\",\"attachmentType\":0").get("result").get("commentUid").asLong();
		long hidden = DiaryWallTest.call(server, bob, "diaryEntry/addComment", on + ",\"text\":\"hidden\",\"attachmentType\":0").get("result").get("commentUid").asLong();
		DiaryWallTest.call(server, bob, "diary/hideComment", on + ",\"commentUid\":" + hidden);
		android.app.Activity main = DiaryWallTest.startMain();
		DiaryWallTest.waitForLocal(1, 1);
		// Both comments, the hidden one included, are stored locally; only the screen leaves one
		// out.
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getCommentDao().count() == 2));

		DiaryShowActivity_ show = DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));

		DynamicFlipView entryPages = DiaryCommentTest.entryPages(show, 2);
		assertEquals(2, entryPages.getAdapter().getCount());
		assertEquals(Long.valueOf(shown), ((Comment) entryPages.getAdapter().getItem(1)).getCommentUid());

		// the next refresh brings the comment again, still hidden for this recipient
		DiaryWallTest.call(server, bob, "diaryEntry/update", "\"diaryEntryUid\":" + entry + ",\"text\":\"one!\",\"attachmentType\":0");
		AbstractRefreshable.getInstance().requestRefresh(true, null);
		assertTrue(AppStarter.waitFor(() -> "one!".equals(DaoAccess.getManager().getDaoSession().getDiaryEntryDao().load(entry).getText())));
		// The hidden flag must survive the refresh's new copy of the comment.
		assertTrue(DaoAccess.getManager().getDaoSession().getCommentDao().load(hidden).getHidden());
		// A new screen from the same intent shows what the refreshed store holds: still two items.
		DiaryShowActivity_ again = AppStarter.shown(Robolectric.buildActivity(DiaryShowActivity_.class, show.getIntent()).setup()).get();
		assertEquals(2, DiaryCommentTest.entryPages(again, 2).getAdapter().getCount());
	}
}
