package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.irl.IntroActivity;
import de.velmevel.toy.domain.ToyUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A request that fails shows the app's error dialog; an answer that the session expired logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
		// as in a new process: a refresh that an earlier test left on its way doesn't count as running
		AbstractRefreshable.instance = null;
	}

	@After
	public void stopServer() {
		server.stop();
		// the logout leaves the user's cached entity with its id cleared; later tests in this JVM must not meet it
		DaoManager.getInstance().getDaoSession().clear();
	}

	/** the latest dialog is showing and holds this text */
	static boolean shows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && AppStarter.describe(dialog.getWindow().getDecorView()).contains(text);
	}

	@Test
	public void serverDownShowsTheErrorDialog() throws Exception {
		server.stop();
		Activity intro = AppStarter.launch().get();
		intro.findViewById(R.id.intro_start_button).performClick();
		assertTrue(AppStarter.waitFor(() -> shows("[button] OK")));
		assertTrue(shows(intro.getString(R.string.error_dialog_title)));
	}

	@Test
	public void expiredSessionAnswerShowsTheDialogAndLogsOut() throws Exception {
		AppStarter.loginNewUser(server, "004915100000001", "Anna").setToken("expired");
		Activity intro = AppStarter.launch().get();
		shadowOf(intro).getNextStartedActivity();
		// as the main screen does when it comes to the front
		AbstractRefreshable.getInstance().tryRefresh(true, null);
		// the server answers HTTP 400 {"errorDesc":"Expired session","errorCode":2208,...}
		assertTrue(AppStarter.waitFor(() -> shows(intro.getString(R.string.error_msg_user_must_login_again))));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStarter.frame();
		assertEquals(-1L, (long) ToyUser.getI().getUserID());
		assertEquals(IntroActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
