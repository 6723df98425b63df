package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchT2Test {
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
	public void refresh() throws Exception {
		ToyUser me = AppStarter.loginNewUser(server, "004915100000001", "Anna");
		ToyUser.create(me.getUserID());
		System.out.println("T2 me=" + me.getUserID() + " token=" + me.getToken());
		Activity a = AppStarter.launch().get();
		System.out.println("T2 launched " + a);
		RefreshApi r = AbstractRefreshable.getInstance();
		boolean ok = AppStarter.waitFor(() -> !r.isRefreshing());
		System.out.println("T2 refreshing done " + ok + " last=" + r.getLastRefreshTime());
		System.out.println("T2 thoughts=" + DaoManager.getInstance().getDaoSession().getThoughtDao().loadAll());
	}
}
