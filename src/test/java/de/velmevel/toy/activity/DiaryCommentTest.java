/*
 * Robolectric tests of comments on diary entries, shown in the open diary as pages after their
 * entry. The first test has Bob share his diary with Alice and Ivo, who is not Alice's friend.
 * After Ivo comments, Alice writes a comment with a photo through CreateCommentActivity_, and the
 * test checks both the server's copy and the new page. The second test has Alice, as owner, delete
 * Bob's comment through the menu behind the commenter's picture. It then expects the page to go
 * away while the server keeps the comment, flagged hiddenForRecipients.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;
import de.velmevel.toy.ui.view.DynamicFlipView;
import de.velmevel.toy.ui.view.FlipEndlessView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import unnamed.DaoAccess;

@RunWith(RobolectricTestRunner.class)
public class DiaryCommentTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		MainScreenTest.freshProcess();
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the open diary's current entry as pages (the entry, then its comments), once they are the given number */
	static DynamicFlipView entryPages(DiaryShowActivity_ show, int count) throws InterruptedException {
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		// The waitFor result is not checked here. Callers assert the count themselves, so a
		// timeout shows up as a failed assertion.
		AppStarter.waitFor(() -> pages.getCurrentDynamicFlipView() != null && pages.getCurrentDynamicFlipView().getAdapter().getCount() == count);
		return pages.getCurrentDynamicFlipView();
	}

	@Test
	public void aCommentOnAnEntryReachesTheServerAndIsShownWithTheEntryAfterOneOfSomeoneWhoIsNoFriend() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode ivo = AppStarter.register(server, "00491704444444", "Ivo");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		// Ivo is no friend of Alice's; he comments first
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + me.get("uid") + "," + ivo.get("uid") + "]");
		long entry = DiaryWallTest.addEntry(server, bob, diary, "one");
		DiaryWallTest.call(server, ivo, "diaryEntry/addComment", "\"diaryUid\":" + diary + ",\"diaryEntryUid\":" + entry
				+ ",\"text\":\"hello\",\"attachmentType\":0");
		Activity main = DiaryWallTest.startMain();
		DiaryWallTest.waitForLocal(1, 1);
		// Ivo's comment has to be stored locally before the diary is opened, so that it already
		// counts as a page.
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getCommentDao().count() == 1));
		DiaryShowActivity_ show = DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		// Two pages: the entry itself, then Ivo's comment.
		DynamicFlipView entryPages = entryPages(show, 2);
		assertEquals(2, entryPages.getAdapter().getCount());
		entryPages.flipToPage(1);
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(entryPages).contains("Ivo: hello")));

		show.findViewById(R.id.diary_show_timeLineButton).performClick();
		// The timeline button opens the comment editor for the shown entry.
		Activity comment = AppStarter.next(show);
		assertEquals(CreateCommentActivity_.class, comment.getClass());
		DiaryEntryImageTest.takePhoto(comment);
		((EditText) comment.findViewById(R.id.noteTextEdit)).setText("nice day");
		comment.findViewById(R.id.buttonSend).performClick();
		assertTrue(AppStarter.waitFor(comment::isFinishing));

		// The comment lands under the first diary's first entry. Ivo's is at index 0, so Alice's
		// new one is at index 1.
		JsonNode comments = DiaryWallTest.serverDiaries(server, bob).get(0).get("diaryEntries").get(0).get("comments");
		assertEquals(2, comments.size());
		assertEquals("nice day", comments.get(1).get("text").asText());
		assertEquals(me.get("uid").asLong(), comments.get(1).get("senderUid").asLong());
		// The outer pager still shows the commented entry, matched by its uid.
		DiaryEntry shown = (DiaryEntry) pages.getAdapter().getItem(0);
		assertEquals(entry, shown.getDiaryEntryUid().longValue());
		// the open diary shows the comment as a page after its entry
		assertTrue(AppStarter.waitFor(() -> entryPages.getAdapter().getCount() == 3));
		entryPages.flipToPage(entryPages.getPageCount() - 1);
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(entryPages).contains("nice day")));
	}

	@Test
	public void theDiarysOwnerDeletesAFriendsCommentFromItsMenu() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, me, "My days");
		DiaryWallTest.call(server, me, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + bob.get("uid") + "]");
		long entry = DiaryWallTest.addEntry(server, me, diary, "one");
		DiaryWallTest.call(server, bob, "diaryEntry/addComment", "\"diaryUid\":" + diary + ",\"diaryEntryUid\":" + entry
				+ ",\"text\":\"rude\",\"attachmentType\":0");
		Activity main = DiaryWallTest.startMain();
		DiaryWallTest.waitForLocal(1, 1);
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getCommentDao().count() == 1));
		DiaryShowActivity_ show = DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));
		DynamicFlipView entryPages = entryPages(show, 2);
		assertEquals(2, entryPages.getAdapter().getCount());
		entryPages.flipToPage(entryPages.getPageCount() - 1);
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(entryPages).contains("rude")));

		View commenter = null;
		// The last touchable whose parent is a LoadingImageViewContainer is taken as the
		// commenter's picture, and its click opens the comment menu.
		for (View found : entryPages.getTouchables())
			if (found.getParent() instanceof LoadingImageViewContainer)
				commenter = found;
		commenter.performClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Button delete = null;
		// The delete button is found by its text, compared with the comment_menu_deleteComment
		// string.
		for (View found : menu.getWindow().getDecorView().getTouchables())
			if (found instanceof Button && show.getString(R.string.comment_menu_deleteComment).equals(((Button) found).getText().toString()))
				delete = (Button) found;
		delete.performClick();

		// Only the entry's own page remains.
		assertTrue(AppStarter.waitFor(() -> entryPages.getAdapter().getCount() == 1));
		JsonNode comment = DiaryWallTest.serverDiaries(server, bob).get(0).get("diaryEntries").get(0).get("comments").get(0);
		// The server keeps the comment but flags it as hidden for recipients.
		assertTrue(comment.get("hiddenForRecipients").asBoolean());
	}
}
