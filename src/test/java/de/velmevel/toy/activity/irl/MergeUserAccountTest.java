/*
 * Checks merging through a link. A second account is registered on the stub server, and a new code
 * is sent to its phone. While another user is logged in, the app opens a merge link that carries
 * that code. The main screen must pass on to MergeUserAccountActivity, which loads and shows the
 * other account's phone. Its submit button merges the accounts, and afterwards the server no
 * longer returns the other account's profile to the logged-in user.
 */
package de.velmevel.toy.activity.irl;

import static de.velmevel.toy.activity.irl.RegisterTest.dialogText;
import static de.velmevel.toy.activity.irl.RegisterTest.next;
import static de.velmevel.toy.activity.irl.RegisterTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAccess;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MergeUserAccountTest {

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
	public void aLinkWithTheCodeOfAnotherAccountShowsItAndMergesItIntoTheLoggedInOne() throws Exception {
		String otherPhone = "00491702222222";
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + otherPhone + "\",\"deviceId\":\"old\"}");
		JsonNode other = AppStarter.post(server, "toy/33/user/registerViaCode", "{\"code\":\"" + StubAccess.codeFor(server, otherPhone)
				+ "\",\"firstName\":\"Old\",\"deviceId\":\"old\"}");
		// Sending a code again after registration leaves a code stored for this phone, which
		// codeFor puts into the merge link.
		AppStarter.post(server, "toy/33/user/sendCode", "{\"phone\":\"" + otherPhone + "\",\"deviceId\":\"old\"}");
		ToyUser me = AppStarter.loginNewUser(server, "00491703333333", "Alice");
		// Records the running version as the last installed one before the main screen starts.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());

		// link wraps the URL in an Intent. start creates its target the way Android would, and
		// next follows whatever that target opened.
		Activity main = start(AppStarter.link("http://127.0.0.1:18080/toy/merge?rc=" + StubAccess.codeFor(server, otherPhone)));
		Activity merge = next(main);
		assertEquals(MergeUserAccountActivity.class, merge.getClass());
		TextView otherContact = (TextView) merge.findViewById(R.id.activity_finish_register_merge_accounts_other_user_contact_textview);
		// The other account's contact is filled in after a server call, so the test polls instead
		// of asserting at once.
		assertTrue(AppStarter.waitFor(() -> otherPhone.equals(otherContact.getText().toString())));
		merge.findViewById(R.id.activity_register_request_code_submit_button).performClick();

		assertTrue(AppStarter.waitFor(() -> dialogText().contains(merge.getString(R.string.menu_dialog_merge_accounts_msg_merged))));
		JsonNode gone = AppStarter.post(server, "toy/33/user/getProfile", "{\"uid\":" + me.getUserID() + ",\"token\":\"" + me.getToken()
				+ "\",\"userUid\":" + other.get("uid") + "}");
		// The request uses the remaining user's uid and token to ask for the merged-away uid. The
		// asserted errorCode is what the server returns once that account is gone.
		assertEquals(2201, gone.get("errorCode").asInt());
	}
}
