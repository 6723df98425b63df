package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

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
	public void loggingOutEndsTheSessionOnTheServerAndInTheApp() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		ToyUserSettingsActivity settings = SettingsTest.openSettings(DiaryWallTest.startMain()).get();

		SettingsTest.button(settings.getWindow().getDecorView(), R.string.settings_logout).performClick();

		assertTrue(AppStarter.waitFor(settings::isFinishing));
		assertFalse(ToyApplication.getI().isUserAuthTokenSet());
		JsonNode refused = DiaryWallTest.call(server, me, "user/getProfile", "\"userUid\":" + me.get("uid"));
		assertEquals(refused.toString(), 2208, refused.findValue("errorCode") == null ? refused.findValue("code").asInt() : refused.findValue("errorCode").asInt());
	}
}
