/*
 * Tests the refresh cycle of AbstractRefreshable against a StubServer. Users and thoughts are
 * created through API calls as other users would make them, and refresh() runs one refresh the way
 * the app does and waits for the server's answer. The tests check three things. A first refresh
 * stores all thoughts and profiles and a second one gets only the new thought. Recipients stay
 * with their own thoughts when uids lie 10000 apart. An expired session sets the last refresh time
 * back to 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.AppStarter;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAccess;
import stubserver.StubServer;

/** A refresh stores what is new on the server in the local database; the next one asks only for what changed since. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		// Every test gets its own server, stopped in stopServer.
		server = AppStarter.startServer();
		// as in a new process: a refresh that an earlier test left on its way doesn't count as running
		AbstractRefreshable.instance = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** another user, registered on the server, sends the app's user (and alsoTo) a thought; returns its uid */
	long thoughtFromBob(JsonNode bob, ToyUser me, String text, long... alsoTo) throws Exception {
		// The app's user always comes first, followed by any others; for example, uids 5 and 9
		// give "5,9".
		String recipients = "" + me.getUserID();
		for (long uid : alsoTo)
			recipients += "," + uid;
		return AppStarter.post(server, "toy/33/thought/createWithPersons", "{\"uid\":" + bob.get("uid") + ",\"token\":\"" + bob.get("token").asText()
				+ "\",\"text\":\"" + text + "\",\"attachmentType\":0,\"recipients\":[" + recipients + "]}").get("thoughtUid").asLong();
	}

	/** a refresh as the app starts one; returns what the server answered */
	static GetRefresh refresh() throws Exception {
		// Holds the answer the listener stores; the test waits until it is set.
		AtomicReference<GetRefresh> answer = new AtomicReference<>();
		AbstractRefreshable.getInstance().requestRefresh(false, new ErrorHandlingListener<GetRefresh>() {
			@Override
			public boolean success(NetworkingResult<GetRefresh> result) {
				answer.set(result.result);
				// Delegating to super keeps ErrorHandlingListener's own success handling.
				return super.success(result);
			}
		});
		assertTrue(AppStarter.waitFor(() -> answer.get() != null));
		return answer.get();
	}

	@Test
	public void refreshStoresNewDataAndTheNextOnlyWhatChanged() throws Exception {
		ToyUser me = AppStarter.loginNewUser(server, "004915100000001", "Anna");
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"004915100000002\",\"deviceId\":\"x\"}");
		// The second user registers with the code the server generated for that phone, read
		// through StubAccess.
		JsonNode bob = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, "004915100000002")
				+ "\",\"firstName\":\"Bob\",\"deviceId\":\"x\"}");
		long first = thoughtFromBob(bob, me, "first");
		// The launch comes after the first thought exists, so the first refresh sees it.
		AppStarter.launch();
		// the app asks for what changed since 5 s before its last refresh
		Thread.sleep(5100);

		GetRefresh full = refresh();
		assertEquals(1, full.getThoughts().size());
		Thought stored = DaoManager.getInstance().getDaoSession().getThoughtDao().load(first);
		assertNotNull(stored);
		assertEquals("first", stored.getText());
		// The sender's profile is stored with the thought.
		assertEquals("Bob", DaoManager.getInstance().getDaoSession().getUserDao().load(bob.get("uid").asLong()).getFirstName());

		long second = thoughtFromBob(bob, me, "second");
		GetRefresh changes = refresh();
		// The second refresh returns only the new thought and no profiles.
		assertEquals(1, changes.getThoughts().size());
		assertEquals(second, (long) changes.getThoughts().get(0).getThoughtUid());
		assertTrue(changes.getProfiles().isEmpty());
		assertNotNull(DaoManager.getInstance().getDaoSession().getThoughtDao().load(second));
		// The thought from the first refresh stays stored after the later one.
		assertNotNull(DaoManager.getInstance().getDaoSession().getThoughtDao().load(first));
	}

	@Test
	public void recipientUidsTenThousandApartStayWithTheirOwnThoughts() throws Exception {
		ToyUser me = AppStarter.loginNewUser(server, "004915100000001", "Anna");
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"004915100000002\",\"deviceId\":\"x\"}");
		JsonNode bob = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, "004915100000002")
				+ "\",\"firstName\":\"Bob\",\"deviceId\":\"x\"}");
		// Makes the third user's uid exactly 10000 above the app user's, as checked below.
		StubAccess.setNextId(server, me.getUserID() + 10000);
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"004915100000003\",\"deviceId\":\"x\"}");
		long carl = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, "004915100000003")
				+ "\",\"firstName\":\"Carl\",\"deviceId\":\"x\"}").get("uid").asLong();
		// Bob befriends Anna and Carl here, so the friendships take no ids between the next two thoughts
		thoughtFromBob(bob, me, "hello", carl);
		long first = thoughtFromBob(bob, me, "first", carl);
		long second = thoughtFromBob(bob, me, "second");
		// Both facts the test relies on: the uids lie 10000 apart, and the two thoughts have
		// neighbouring ids.
		assertEquals(me.getUserID() + 10000, carl);
		assertEquals(first + 1, second);
		AppStarter.launch();

		refresh();
		long[] firstRecipients = DaoManager.getInstance().getDaoSession().getThoughtDao().load(first).getRecipientUids();
		// Sorted because the order of recipient uids is not part of the check.
		Arrays.sort(firstRecipients);
		assertArrayEquals(new long[] { me.getUserID(), carl }, firstRecipients);
		// The second thought must have the app user alone, without the uid 10000 above it.
		assertArrayEquals(new long[] { me.getUserID() }, DaoManager.getInstance().getDaoSession().getThoughtDao().load(second).getRecipientUids());
	}

	@Test
	public void sessionErrorMakesTheNextRefreshAFullOne() throws Exception {
		AppStarter.loginNewUser(server, "004915100000001", "Anna");
		AppStarter.launch();
		refresh();
		// A successful refresh leaves a last refresh time above 0.
		assertTrue(AbstractRefreshable.getInstance().getLastRefreshTime() > 0);

		// A token the server does not know makes it answer with an expired-session error.
		ToyUser.getI().setToken("expired");
		AtomicReference<Integer> code = new AtomicReference<>();
		AbstractRefreshable.getInstance().requestRefresh(false, new ErrorHandlingListener<GetRefresh>() {
			@Override
			public boolean error(RequestDescriptor<GetRefresh> request, String title, NetworkingResult<GetRefresh> result) {
				// The listener records the code carried by the ToyServerException of the failed
				// refresh.
				code.set(((ToyServerException) result.error).getErrorCode());
				return true;
			}
		});
		assertTrue(AppStarter.waitFor(() -> code.get() != null));
		assertEquals(ToyError.TOY_EXPIRED_SESSION.code, (int) code.get());
		// After the session error the last refresh time is 0 again, which makes the next refresh a
		// full one.
		assertEquals(0L, (long) AbstractRefreshable.getInstance().getLastRefreshTime());
	}
}
