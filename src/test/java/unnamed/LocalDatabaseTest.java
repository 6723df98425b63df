/*
 * Checks the SQLite database the app keeps through DaoManager. On first start every expected table
 * exists, and a full refresh stores the server's data. That data, and a diary saved through
 * GreenDBUtil.updateDomain, can both be read back after restart(). restart() closes the database
 * and drops the DaoManager singleton, so the next getInstance opens the same file with an empty
 * cache. Each test gets its own server, started before it and stopped after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.ViewControllerDoc;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		AppStarter.freshProcess(DaoManager.class, ToyUser.class);
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The app's process ends and starts again: a new DaoManager opens the same file */
	static DaoSession restart() {
		// The old manager's connection is closed before the singleton is dropped, so two managers
		// never hold the file at once.
		DaoManager.getInstance().daoMaster.getDatabase().close();
		DaoManager.instance = null;
		return DaoManager.getInstance().getDaoSession();
	}

	/** An API call of another user, as that user's app would send it */
	static JsonNode as(StubServer server, String[] user, String path, String json) throws Exception {
		// The body holds the user's uid and token followed by the call's own fields. For example,
		// user {"5","t"} and json "text":"x" give {"uid":5,"token":"t","text":"x"}.
		return AppStarter.post(server, path, "{\"uid\":" + user[0] + ",\"token\":\"" + user[1] + "\"," + json + "}");
	}

	@Test
	public void firstStartCreatesEveryTableAndWhatTheRefreshSavedIsReadBackAfterRestart() throws Exception {
		ToyUser friend = AppStarter.loginNewUser(server, "00491511111", "Fritz");
		long friendUid = friend.getUserID();
		// The friend's uid and token in the [uid, token] form that as() expects.
		String[] friendCopy = { "" + friendUid, friend.getToken() };
		ToyUser me = AppStarter.loginNewUser(server, "00491522222", "Maria");
		// The friend creates a thought for the app's user, comments on it, then creates a diary
		// and shares it with the same user.
		long thoughtUid = as(server, friendCopy, "toy/33/thought/createWithPersons",
				"\"text\":\"hello\",\"recipients\":[" + me.getUserID() + "]").get("thoughtUid").asLong();
		as(server, friendCopy, "toy/33/thought/addComment", "\"thoughtUid\":" + thoughtUid + ",\"text\":\"first\"");
		long diaryUid = as(server, friendCopy, "toy/33/diary/create", "\"title\":\"Trip\"").get("result").get("diaryUid").asLong();
		as(server, friendCopy, "toy/33/diary/share", "\"diaryUid\":" + diaryUid + ",\"recipients\":[" + me.getUserID() + "]");

		DaoSession session = DaoManager.getInstance().getDaoSession();
		List<String> tables = new ArrayList<String>();
		// sqlite_master lists the database's tables by name.
		Cursor c = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		// Each of these names must be present; other tables are allowed.
		for (String table : new String[] { "USER", "FRIENDSHIP", "THOUGHT", "THOUGHT_RECIPIENT", "COMMENT", "DIARY", "DIARY_ENTRY",
				"DIARY_RECIPIENT", "DOC", "DOC_RULE", "MAIL_DOC", "VIEW_CONTROLLER_DOC", "WEB_DOC", "HELP_VIEW_DOC" })
			assertTrue(table + " in " + tables, tables.contains(table));

		AbstractRefreshable.getInstance().requestRefreshFull(true, false, null);
		// The refresh runs apart from the test, which waits until it has finished before closing
		// the database.
		assertTrue(AppStarter.waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing()));

		// After the restart the loads below read the file and not the previous session's cache.
		session = restart();
		assertEquals("Fritz", session.getUserDao().load(friendUid).getFirstName());
		assertEquals(Long.valueOf(friendUid), session.getFriendshipDao().loadAll().get(0).getFriendUid());
		Thought thought = session.getThoughtDao().load(thoughtUid);
		assertEquals("hello", thought.getText());
		assertEquals(me.getUserID(), thought.getRecipients().get(0).getRecipientUid());
		assertEquals("first", thought.getComments().get(0).getText());
		Diary diary = session.getDiaryDao().load(diaryUid);
		assertEquals("Trip", diary.getTitle());
		// The root doc is the one without a parent; unique() expects at most one.
		Doc root = session.getDocDao().queryBuilder().where(DocDao.Properties.ParentUid.isNull()).unique();
		assertNotNull(root);
		assertTrue(root.getChildren().size() > 0);
		assertEquals(ViewControllerDoc.class, session.getDocDao().load(20L).getClass()); // the main screen's doc
	}

	@Test
	public void savingADiaryThroughUpdateDomainSavesItsEntriesAndCommentsForTheNextStart() throws Exception {
		AppStarter.launch();
		// Diary 7 holds entry 70, which has comment 700, and diary comment 701; the entry's
		// comment carries both uids.
		Diary diary = new Diary(7L);
		diary.setTitle("Trip");
		DiaryEntry entry = new DiaryEntry(70L);
		entry.setDiaryUid(7L);
		entry.setText("day one");
		Comment entryComment = new Comment(700L);
		entryComment.setDiaryUid(7L);
		entryComment.setDiaryEntryUid(70L);
		entryComment.setText("nice");
		entry.getCommentsProperty().add(entryComment);
		diary.getDiaryEntriesProperty().add(entry);
		Comment diaryComment = new Comment(701L);
		diaryComment.setDiaryUid(7L);
		diaryComment.setText("great diary");
		diary.getCommentsProperty().add(diaryComment);

		// The only save call, so the nested entries and comments must be stored by it.
		assertTrue(GreenDBUtil.getInstance().updateDomain(diary));

		DaoSession session = restart();
		Diary stored = session.getDiaryDao().load(7L);
		assertEquals("Trip", stored.getTitle());
		List<String> diaryComments = new ArrayList<String>();
		// The entry's comment also carries diary uid 7, so the diary's comments are checked with
		// contains rather than by position.
		for (Comment comment : stored.getComments())
			diaryComments.add(comment.getText());
		assertTrue(diaryComments.toString(), diaryComments.contains("great diary"));
		DiaryEntry storedEntry = stored.getDiaryEntries().get(0);
		assertEquals("day one", storedEntry.getText());
		assertEquals("nice", storedEntry.getComments().get(0).getText());
	}
}
