/*
 * Checks two rules of the DAO layer on a database that is new for each test. An inserted entity
 * gets its row id as its key and stays in the session's identity cache. A WebDoc inserted through
 * the parent DocDao is written to the DOC table and to its own table, raises an INSERT event on
 * the parent's listeners, and loads back as a WebDoc. Each test takes its session from start(),
 * after the app has been launched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.WebDoc;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

	/**
	 * The session of the manager that start() builds; tests call clear() on it so that the next
	 * load reads the database instead of the cache.
	 */
	DaoSession session;

	@Before
	public void start() throws Exception {
		DaoManager.instance = null; // a new process: the manager of an earlier test held another app's database
		AppStarter.launch();
		// Fetched after the launch, so the session belongs to the manager of this launch.
		session = DaoManager.getInstance().getDaoSession();
	}

	@Test
	public void anInsertedEntityGetsItsRowIdAsKeyAndIsTheOneLoadedByIt() {
		CommentDao dao = session.getCommentDao();
		Comment comment = new Comment();
		comment.setText("no key yet");
		// insert returns the row id, and the entity, which had no key, receives the same value as
		// its uid.
		long rowId = dao.insert(comment);
		assertEquals(Long.valueOf(rowId), comment.getCommentUid());
		assertTrue(dao.isAttached(comment));
		// The very same object, not an equal copy: load finds it in the session's identity cache.
		assertSame(comment, dao.load(rowId));
		comment.setText("updated");
		comment.update(); // attached: no insert needed
		// Emptying the cache makes the next load read the row, which proves that update() wrote
		// it.
		session.clear();
		assertEquals("updated", dao.load(rowId).getText());
	}

	@Test
	public void aSubclassDocIsStoredInBothTablesThroughTheParentDaoAndComesBackAsItsClass() {
		DocDao docDao = session.getDocDao();
		List<String> parentEvents = new ArrayList<String>();
		// The listener is registered on the parent DAO only and records each event's property
		// name.
		docDao.getPropertyChangeSupport().addPropertyChangeListener((PropertyChangeEvent e) -> parentEvents.add(e.getPropertyName()));
		// Key 40 is shared by both rows; the load and the delete below use it.
		WebDoc web = new WebDoc(40L);
		web.setName("faq");
		web.setUrl("http://127.0.0.1/faq");
		docDao.insert(web);
		assertTrue(parentEvents.contains("INSERT")); // the child DAO's event reaches the parent's listeners

		// With the cache cleared, the WebDoc class seen below must come from the stored rows and
		// not from the inserted object.
		session.clear();
		Doc loaded = docDao.load(40L);
		assertEquals(WebDoc.class, loaded.getClass());
		assertEquals("faq", loaded.getName());
		assertEquals("http://127.0.0.1/faq", ((WebDoc) loaded).getUrl());
		assertEquals(1, session.getWebDocDao().count());
		assertTrue(docDao.loadAll().contains(loaded));

		// Deleting by key through the parent also removes the child row, as the count of 0 shows;
		// the null load after clear() shows that the parent row is gone.
		docDao.deleteByKey(40L);
		assertEquals(0, session.getWebDocDao().count());
		session.clear();
		assertNull(docDao.load(40L));
	}
}
