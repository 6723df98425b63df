package unnamed;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.UpdatesForNewAppVersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A request through the app's request layer reaches the stand-in server, and its answer reaches the screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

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
	public void answerReachesTheScreensListener() throws Exception {
		AppStarter.loginNewUser(server, "004915100000001", "Anna");
		AppStarter.launch();
		// a first start of a new app version fetches the user's data (uid and token in the query)
		UpdatesForNewAppVersionActivity updates = Robolectric.setupActivity(UpdatesForNewAppVersionActivity.class);
		TextView status = (TextView) updates.findViewById(R.id.updateStatusText);
		assertTrue(AppStarter.waitFor(() -> status.getText().toString().equals(updates.getString(R.string.updateForNewAppVersion_total_success))));
		assertTrue(updates.findViewById(R.id.updateCloseButton).isEnabled());
	}
}
