/*
 * Checks that the app definition fetched from the server when the application starts updates the
 * portal settings only when the answer carries them. Each test posts a JSON answer for the
 * definition path to the StubServer, runs onCreate again and then waits on the main looper,
 * because the fetch ends asynchronously.
 */
package de.velmevel.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.ToyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.AppDefinitionLoader;

@RunWith(RobolectricTestRunner.class)
public class AppDefinitionTest {

	StubServer server;
	ToyApplication app;

	@Before
	public void startServer() throws Exception {
		// startServer already points portalPort at the server's free port, so the definition URL
		// and the expected base URL both use getPort().
		server = AppStarter.startServer();
		app = (ToyApplication) RuntimeEnvironment.getApplication();
		// the manifest's app definition URL, pointed at this test's stand-in
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("APP_DEFINITION_URL", "http://127.0.0.1:" + server.getPort() + "/files/projekts/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theAppDefinitionLoadedAtStartSetsThePortalSettingsItCarries() throws Exception {
		AppStarter.post(server, "files/projekts/Toy/ANDROID/server.php",
				"{\"portalIP\":\"127.0.0.1\",\"portalPort\":" + server.getPort() + ",\"portalPath\":\"toy/\"}");
		app.onCreate();
		// waitFor gives up after ten seconds and returns false, so a missing answer fails this
		// assert instead of hanging the test.
		assertTrue(AppStarter.waitFor(() -> "toy/".equals(app.getPortalPath())));
		assertEquals("http://127.0.0.1:" + server.getPort() + "/toy/", app.getPortalBaseUrl());
	}

	@Test
	public void anAnswerWithoutPortalSettingsChangesNothing() throws Exception {
		// Read before the fetch, so the last assert shows that a portalPort without portalIP and
		// portalPath leaves the base URL unchanged while the user id still applies.
		String before = app.getPortalBaseUrl();
		AppStarter.post(server, "files/projekts/Toy/ANDROID/server.php", "{\"portalPort\":4711,\"user\":{\"id\":\"u7\"}}");
		app.onCreate();
		// Waits on the loader's stored JSON rather than on a portal value, because no portal value
		// changes in this test.
		assertTrue(AppStarter.waitFor(() -> AppDefinitionLoader.propertyKeyValues.getValue() != null
				&& AppDefinitionLoader.propertyKeyValues.getValue().has("user")));
		assertEquals("u7", app.getPortalUserId());
		assertEquals(before, app.getPortalBaseUrl());
	}
}
