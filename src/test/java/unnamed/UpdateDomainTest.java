/*
 * Checks that GreenDBUtil.updateDomain writes domain objects to the database that
 * AppStarter.launch sets up, reading them back through the DaoSession of DaoManager. Each test
 * calls updateDomain, clears the session and loads the rows again by key. A diary entry's comments
 * go in along with the entry. Another domain type goes through updateDomain's boolean result:
 * false when the object was not stored yet, true once it is.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Thought;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDomainTest {

	DaoSession session;

	@Before
	public void start() throws Exception {
		DaoManager.instance = null; // a new process: the manager of an earlier test held another app's database
		AppStarter.launch();
		// The session is taken after the launch, so it belongs to the manager this test's app
		// created.
		session = DaoManager.getInstance().getDaoSession();
	}

	@Test
	public void anEntryIsSavedWithItsComments() {
		DiaryEntry entry = new DiaryEntry(70L);
		entry.setText("day one");
		Comment comment = new Comment(700L);
		// The comment points at the entry's key (70) and reaches updateDomain only through the
		// entry's comments list, so loading key 700 shows the list was saved as well.
		comment.setDiaryEntryUid(70L);
		comment.setText("nice");
		entry.getCommentsProperty().add(comment);

		GreenDBUtil.getInstance().updateDomain(entry);

		// Clearing before load makes the checks rest on what was written, not on objects the
		// session may still hold in memory.
		session.clear();
		assertEquals("day one", session.getDiaryEntryDao().load(70L).getText());
		assertEquals("nice", session.getCommentDao().load(700L).getText());
	}

	@Test
	public void anotherDomainIsUpdatedThroughItsUpdateMethodOrInsertedWhenNotStoredYet() {
		Thought thought = new Thought(5L);
		thought.setText("hello");
		assertFalse(GreenDBUtil.getInstance().updateDomain(thought)); // not stored: inserted instead
		thought.setText("changed");
		// The second call finds the row stored by the first, so it takes the update path and
		// returns true.
		assertTrue(GreenDBUtil.getInstance().updateDomain(thought));

		session.clear();
		assertEquals("changed", session.getThoughtDao().load(5L).getText());
	}
}
