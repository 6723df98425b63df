package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.ToyUser;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	StubServer server;
	PrintStream console = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static JsonNode register(StubServer server, String phone, String firstName) throws Exception {
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
		return AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone)
				+ "\",\"firstName\":\"" + firstName + "\",\"deviceId\":\"test\"}");
	}

	static void sendThought(StubServer server, JsonNode from, long to, String text) throws Exception {
		AppStarter.post(server, "toy/33/thought/createWithPersons", "{\"uid\":" + from.get("uid") + ",\"token\":" + from.get("token")
				+ ",\"text\":\"" + text + "\",\"attachmentType\":0,\"recipients\":[" + to + "]}");
	}

	@Test
	public void explore() throws Exception {
		JsonNode bob = register(server, "00491701111111", "Bob");
		ToyUser me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
		sendThought(server, bob, me.getUserID(), "first thought");
		sendThought(server, bob, me.getUserID(), "second thought");
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity a = AppStarter.launch().get();
		console.println("== " + a.getClass().getName() + " next: " + shadowOf(a).peekNextStartedActivity());
		AppStarter.waitFor(() -> false);
		console.println("== " + a.getClass().getName() + " next: " + shadowOf(a).peekNextStartedActivity());
		console.print(AppStarter.describe(a.getWindow().getDecorView()));
	}
}
