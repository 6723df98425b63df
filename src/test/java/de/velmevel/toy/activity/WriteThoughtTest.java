package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WriteThoughtTest {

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
	public void explore() throws Exception {
		ToyUser me = AppStarter.loginNewUser(server, "00491711111111", "Anna");
		System.out.println("ME " + me.getUserID());
		Activity main = AppStarter.launch().get();
		System.out.println("SCREEN " + main.getClass());
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("NEXT " + next);
		AppStarter.waitFor(() -> false);
		System.out.println(AppStarter.describe(main.getWindow().getDecorView()));
	}
}
