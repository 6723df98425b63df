/*
 * Checks the change events that ThoughtDao sends to a listener added with
 * addPropertyChangeListenerStdProperties. An insert, each update and a delete of one Thought each
 * produce an event whose source is the DAO. An update event maps each entity to the properties
 * that differ from its stored values. A property set back to its stored value is therefore left
 * out, and an update with no change still sends an event, with an empty list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoChangeEventsTest {

	@Before
	public void start() throws Exception {
		DaoManager.instance = null; // a new process: the manager of an earlier test held another app's database
		AppStarter.launch();
	}

	@Test
	public void insertUpdateAndDeleteOfAThoughtReachTheListenersOfItsDaoWithTheChangedPropertiesOnly() {
		ThoughtDao dao = DaoManager.getInstance().getDaoSession().getThoughtDao();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// as the main screen listens
		dao.addPropertyChangeListenerStdProperties(events::add);

		Thought thought = new Thought(5L);
		thought.setText("hello");
		thought.setState(0);
		dao.insert(thought);
		thought.setText("changed");
		thought.setState(1);
		// Setting the state to 1 and then back to 0 leaves it equal to the stored value, so only
		// the text counts as changed.
		thought.setState(0); // back to the stored value: not a change
		thought.update();
		thought.update(); // nothing changed since
		thought.delete();

		List<String> names = new ArrayList<String>();
		for (PropertyChangeEvent event : events) {
			assertSame(dao, event.getSource());
			names.add(event.getPropertyName());
		}
		// Each of the two update calls sends its own event.
		assertEquals("[INSERT_LIST, MAP_ENTITY_2_UPDATED_PROPERTIES, MAP_ENTITY_2_UPDATED_PROPERTIES, DELETED]", names.toString());
		// The insert event's new value is the list of inserted entities.
		assertEquals(thought, ((List<?>) events.get(0).getNewValue()).get(0));
		assertEquals("[Thought_text]", changedNames(events.get(1), thought).toString());
		assertEquals("[]", changedNames(events.get(2), thought).toString());
		assertSame(thought, events.get(3).getNewValue());
	}

	static List<String> changedNames(PropertyChangeEvent event, Object entity) {
		List<String> names = new ArrayList<String>();
		// The update event's new value maps each entity to its changed Property objects. The
		// lookup uses the entity itself as the key, and a missing entity would make the loop throw
		// a NullPointerException.
		for (Object property : ((Map<?, List<?>>) event.getNewValue()).get(entity))
			names.add(((Property<?>) property).getName());
		return names;
	}
}
