/*
 * Runs the login screen against a stub server that is started fresh for each test. Setup registers
 * one user through the sendCode and registerViaCode endpoints, then gives that user an email and
 * an encoded password. Each test opens the login screen from the intro screen and drives it with
 * the helpers imported from RegisterTest. It then checks which activity was started and whether
 * ToyUser holds a token. The last test logs a user in before launch and checks that the intro
 * screen passes straight on to the main screen.
 */
package de.velmevel.toy.activity.irl;

import static de.velmevel.toy.activity.irl.RegisterTest.click;
import static de.velmevel.toy.activity.irl.RegisterTest.dialogText;
import static de.velmevel.toy.activity.irl.RegisterTest.next;
import static de.velmevel.toy.activity.irl.RegisterTest.selectCountry;
import static de.velmevel.toy.activity.irl.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAccess;
import stubserver.StubServer;
import unnamed.UserParcelConverter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	StubServer server;

	@Before
	public void startServerWithBob() throws Exception {
		server = AppStarter.startServer();
		String phone = "00491701111111";
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + phone + "\",\"deviceId\":\"test\"}");
		// registerViaCode needs the code that the server stored at sendCode, and
		// StubAccess.codeFor reads it from the server's store, so sendCode must come first.
		JsonNode bob = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, phone)
				+ "\",\"firstName\":\"Bob\",\"deviceId\":\"test\"}");
		// The uid and token are JsonNodes joined in through their toString, so the token keeps its
		// JSON quotes. The password is stored in UserParcelConverter's encoded form of "secret1",
		// which the first test types.
		AppStarter.post(server, "toy/33/user/updateProfile", "{\"uid\":" + bob.get("uid") + ",\"token\":" + bob.get("token")
				+ ",\"email\":\"bob@example.org\",\"newPassword\":\"" + UserParcelConverter.getInstance().encodePassword("secret1") + "\"}");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	Activity openLogin() throws Exception {
		Activity intro = AppStarter.launch().get();
		// click finds the button by its localized text, and next waits until the intro screen
		// starts an activity, then starts that activity.
		click(intro, intro.getString(R.string.login_button));
		return next(intro);
	}

	@Test
	public void aPhoneNumberWithItsCountryAndThePasswordLandOnTheMainScreen() throws Exception {
		Activity login = openLogin();
		selectCountry(login, R.id.spi_country, "Germany");
		// This is the national form of the number registered in setup: with Germany selected it
		// must become 00491701111111.
		type(login, R.id.et_emailOrPhone, "0170 1111111");
		type(login, R.id.et_password, "secret1");
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());
		login.findViewById(R.id.loginButton).performClick();

		assertEquals(MainActivity.class, next(login).getClass());
		assertFalse(ToyUser.getI().getToken().isEmpty());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
		Activity login = openLogin();
		type(login, R.id.et_emailOrPhone, "bob@example.org");
		type(login, R.id.et_password, "secret2");
		login.findViewById(R.id.loginButton).performClick();

		// The refusal comes from background work, so waitFor polls the dialog. A failed login must
		// start no activity and leave the token null or empty.
		assertTrue(AppStarter.waitFor(() -> dialogText().contains(login.getString(R.string.toy_login_wrong_user_data))));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(ToyUser.getI().getToken() == null || ToyUser.getI().getToken().isEmpty());
	}

	@Test
	public void passwordForgottenOpensItsPage() throws Exception {
		Activity login = openLogin();
		login.findViewById(R.id.tv_passForgotten).performClick();

		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The expected URL carries the stub server's own port, so the page link is built from the
		// server address the app talks to.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/tc/passReset.jsp", page.getDataString());
	}

	@Test
	public void aLoggedInUserWhoOpensTheEntryScreenIsSentOnToTheMainScreen() throws Exception {
		// The user is logged in before launch, so the intro screen finishes during create. The
		// test therefore reads the started intent instead of calling next().
		AppStarter.loginNewUser(server, "00491702222222", "Alice");
		Activity intro = AppStarter.launch().get();

		assertTrue(intro.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
