/*
 * Checks that the settings screen's first-name field is bound both ways to ToyUser. It shows the
 * logged-in user's name once that has loaded and writes each change straight back.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.DaoManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileFormBindingTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		AppStarter.freshProcess(DaoManager.class, ToyUser.class);
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theFirstNameFieldShowsTheUsersNameAndWritesBackWhatIsTyped() throws Exception {
		AppStarter.loginNewUser(server, "00491544444", "Maria");
		ToyUserSettingsActivity settings = AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class).setup()).get();
		EditText firstName = (EditText) settings.findViewById(R.id.pu_firstname);
		// The name fills in after setup, hence the wait.
		assertTrue(AppStarter.waitFor(() -> "Maria".equals(firstName.getText().toString())));

		firstName.setText("Mia");
		// No pause or save runs between typing and this check, so the value must be written back
		// on the text change itself.
		assertEquals("Mia", ToyUser.getI().getFirstname());
	}
}
