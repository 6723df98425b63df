package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.ui.view.DynamicFlipView;
import de.velmevel.toy.ui.view.FlipEndlessView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryCommentTest {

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
	public void aCommentOnAnEntryReachesTheServerAndIsShownWithTheEntry() throws Exception {
		JsonNode bob = DiaryWallTest.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long diary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + diary + ",\"recipients\":[" + me.get("uid") + "]");
		long entry = DiaryWallTest.addEntry(server, bob, diary, "one");
		Activity main = DiaryWallTest.startMain();
		DiaryWallTest.waitForLocal(1, 1);
		DiaryShowActivity_ show = DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));

		show.findViewById(R.id.diary_show_timeLineButton).performClick();
		Activity comment = DiaryWallTest.next(show);
		assertEquals(CreateCommentActivity_.class, comment.getClass());
		((EditText) comment.findViewById(R.id.noteTextEdit)).setText("nice day");
		comment.findViewById(R.id.buttonSend).performClick();
		assertTrue(AppStarter.waitFor(comment::isFinishing));

		JsonNode comments = DiaryWallTest.serverDiaries(server, bob).get(0).get("diaryEntries").get(0).get("comments");
		assertEquals(1, comments.size());
		assertEquals("nice day", comments.get(0).get("text").asText());
		assertEquals(me.get("uid").asLong(), comments.get(0).get("senderUid").asLong());
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		DiaryEntry shown = (DiaryEntry) pages.getAdapter().getItem(0);
		assertEquals(entry, shown.getDiaryEntryUid().longValue());
		// the diary opened again shows the comment as a page after its entry
		DiaryShowActivity_ again = org.robolectric.Robolectric.buildActivity(DiaryShowActivity_.class, show.getIntent()).setup().get();
		DynamicFlipView entryPages = ((FlipEndlessView) again.findViewById(R.id.diary_show_entries)).getCurrentDynamicFlipView();
		assertTrue(AppStarter.waitFor(() -> entryPages.getAdapter().getCount() == 2));
		entryPages.flipToPage(entryPages.getPageCount() - 1);
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(entryPages).contains("nice day")));
	}
}
