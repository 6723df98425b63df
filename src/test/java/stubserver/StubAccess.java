package stubserver;

import java.util.Map;

/**
 * What a tester reads off the stand-in server's console: the registration code sent to a phone number.
 */
public final class StubAccess {

	private StubAccess() {
	}

	public static String codeFor(StubServer server, String phone) {
		for (Map.Entry<String, StubServer.Pending> e : server.store.codes.entrySet())
			if (phone.equals(e.getValue().phone))
				return e.getKey();
		return null;
	}

	/** the next id the server hands out (to a user, thought, comment, friendship, ...) is id */
	public static void setNextId(StubServer server, long id) {
		synchronized (server.store) {
			server.store.lastId = id - 1;
		}
	}
}
