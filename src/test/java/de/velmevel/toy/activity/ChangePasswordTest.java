/*
 * A single Robolectric test of the change-password dialog that opens from the settings screen. The
 * dialog's positive button stays disabled while the two fields differ ("Secret12" against
 * "Secret13") or while the password is too short ("Se1"). It becomes enabled once both fields hold
 * "Secret12". Clicking it must bring up a different dialog whose text contains "changed".
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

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
	public void aMismatchOrATooShortPasswordIsRefusedAndAGoodOneIsSent() throws Exception {
		DiaryWallTest.login(server, "00491702222222", "Alice");
		ToyUserSettingsActivity settings = SettingsTest.openSettings(DiaryWallTest.startMain()).get();

		SettingsTest.button(settings.getWindow().getDecorView(), R.string.title_activity_change_password).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.et_newpassword);
		EditText confirm = (EditText) dialog.findViewById(R.id.et_newpassword_confirm);
		password.setText("Secret12");
		confirm.setText("Secret13");
		// Setting both fields in turn leaves the dialog to recheck after each edit; here they
		// differ only in the last character.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		password.setText("Se1");
		confirm.setText("Se1");
		// Both fields match, yet three characters are still refused.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		password.setText("Secret12");
		confirm.setText("Secret12");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// getLatestDialog must first be a new dialog, since the old one would not match the text;
		// only then is its text checked.
		assertTrue(AppStarter.waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog
				&& AppStarter.describe(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("changed")));
	}
}
