package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ToyUser;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class ThoughtsOfAUserTest {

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

	@Test
	public void theListOfAUserShowsOnlyThatUsersThoughtsNewestFirst() throws Exception {
		AppStarter.loginNewUser(server, "00491533333", "Anna");
		ThoughtDao dao = DaoManager.getInstance().getDaoSession().getThoughtDao();
		dao.insert(thought(1L, 501L, "old", 1000));
		dao.insert(thought(2L, 502L, "other sender", 2000));
		dao.insert(thought(3L, 501L, "new", 3000));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThoughtListActivity.class).putExtra("SENDER_OR_RECV_USER_ID", 501L);
		ThoughtListActivity activity = Robolectric.buildActivity(ThoughtListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new", ((Thought) list.getAdapter().getItem(0)).getText());
		assertEquals("old", ((Thought) list.getAdapter().getItem(1)).getText());
	}

	static Thought thought(long uid, long senderUid, String text, long lastChanged) {
		Thought thought = new Thought(uid);
		thought.setSenderUid(senderUid);
		thought.setText(text);
		thought.setLastChangedTimestamp(new Date(lastChanged));
		return thought;
	}
}
