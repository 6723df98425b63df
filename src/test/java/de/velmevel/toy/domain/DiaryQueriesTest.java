/*
 * Stores diaries, entries and comments in a fresh DAO session and checks what is read back from
 * the database. A diary must list only its own entries, and an entry must report whether it has
 * unread comments and comments hidden for recipients. session.clear() drops the cached entities,
 * so the loads come from the stored rows and not from the instances just inserted.
 */
package de.velmevel.toy.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.velmevel.toy.AppStarter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class DiaryQueriesTest {

	/**
	 * These are the state values given to entries and comments.
	 */
	static final int UNREAD = 0, READ = 1;

	DaoSession session;

	@Before
	public void start() throws Exception {
		// Replaces DaoManager before launching, so the session belongs to this test's app.
		AppStarter.freshProcess(DaoManager.class);
		AppStarter.launch();
		session = DaoManager.getInstance().getDaoSession();
	}

	@Test
	public void aDiaryListsOnlyItsEntriesAndAnEntryFindsItsUnreadAndHiddenForRecipientComments() {
		session.getDiaryDao().insert(new Diary(7L));
		session.getDiaryDao().insert(new Diary(8L));
		entry(70L, 7L);
		entry(71L, 7L);
		entry(80L, 8L);
		comment(700L, 70L, READ, false, false);
		comment(701L, 70L, UNREAD, true, true); // hidden: counts for neither
		comment(710L, 71L, READ, false, true);
		comment(711L, 71L, UNREAD, false, false);
		session.clear();

		List<Long> entries = new ArrayList<Long>();
		for (DiaryEntry entry : session.getDiaryDao().load(7L).getDiaryEntries())
			entries.add(entry.getDiaryEntryUid());
		assertEquals("[70, 71]", entries.toString());

		DiaryEntry quiet = session.getDiaryEntryDao().load(70L);
		// Entry 70 is READ. Its only comment that is not hidden, 700, is READ and not hidden for
		// recipients, because the hidden comment 701 counts for neither flag. Both flags are
		// therefore false.
		assertFalse(quiet.isUnreadOrHasCommentsWithStateUnread());
		assertFalse(quiet.getCommentsHiddenForRecipient());
		DiaryEntry busy = session.getDiaryEntryDao().load(71L);
		// Entry 71 has the unread comment 711 and the comment 710, which is hidden for recipients.
		// Neither comment is hidden, so both flags are true.
		assertTrue(busy.isUnreadOrHasCommentsWithStateUnread());
		assertTrue(busy.getCommentsHiddenForRecipient());
	}

	void entry(long uid, long diaryUid) {
		DiaryEntry entry = new DiaryEntry(uid);
		entry.setDiaryUid(diaryUid);
		// Every entry is stored READ, so only its comments can make the unread flag true.
		entry.setState(READ);
		session.getDiaryEntryDao().insert(entry);
	}

	void comment(long uid, long entryUid, int state, boolean hidden, boolean hiddenForRecipients) {
		Comment comment = new Comment(uid);
		comment.setDiaryEntryUid(entryUid);
		comment.setState(state);
		comment.setHidden(hidden);
		comment.setHiddenForRecipients(hiddenForRecipients);
		session.getCommentDao().insert(comment);
	}
}
