/*
 * Robolectric test of a diary's profile screen through its whole lifecycle. The diary is created
 * with a title, renamed and then deleted after a confirm dialog, with the server and the local
 * database checked at each step. After the delete, the profile's title must be empty. The static
 * helpers are shared with other tests.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Diary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import unnamed.DaoAccess;

@RunWith(RobolectricTestRunner.class)
public class DiaryProfileTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static JsonNode serverDiary(StubServer server, JsonNode user) throws Exception {
		JsonNode diaries = DiaryWallTest.serverDiaries(server, user);
		// Null when the user has no diary on the server; otherwise the first one.
		return diaries.size() == 0 ? null : diaries.get(0);
	}

	/** the wall's menu item for a new diary opens the empty profile */
	static DiaryProfileActivity_ openNewProfile(Activity main) {
		DiaryWallActivity_ wall = DiaryWallTest.openWall(main);
		// Called directly, like the wall's menu item for a new diary. The next started activity is
		// the empty profile.
		wall.onDiaryClicked();
		return (DiaryProfileActivity_) AppStarter.next(wall);
	}

	static Diary localDiary() {
		// The first locally stored diary. loadAll's list is empty when there are none, so get(0)
		// throws.
		return DaoAccess.getManager().getDaoSession().getDiaryDao().loadAll().get(0);
	}

	@Test
	public void aDiaryIsCreatedChangedAndAfterConfirmingDeletedAndThenShowsAnEmptyTitle() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		DiaryProfileActivity_ profile = openNewProfile(DiaryWallTest.startMain());

		((EditText) profile.findViewById(R.id.diary_profile_title)).setText("Summer");
		profile.findViewById(R.id.diary_profile_create_button).performClick();
		// Creating the diary must store it locally and send it to the server.
		assertTrue(AppStarter.waitFor(() -> DaoAccess.getManager().getDaoSession().getDiaryDao().count() == 1));
		assertEquals("Summer", serverDiary(server, me).get("title").asText());
		assertTrue(AppStarter.waitFor(() -> AppStarter.describe(profile.getWindow().getDecorView()).contains("Created")));

		((EditText) profile.findViewById(R.id.diary_profile_title)).setText("Winter");
		profile.findViewById(R.id.diary_profile_edit_button).performClick();
		// The rename reaches the server asynchronously, so the test polls, wrapping serverDiary's
		// checked exception.
		assertTrue(AppStarter.waitFor(() -> {
			try {
				return "Winter".equals(serverDiary(server, me).get("title").asText());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));

		profile.onDeleteDiaryRequest();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Before confirming, the diary is not yet hidden on the server.
		assertFalse(serverDiary(server, me).get("hidden").asBoolean());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete marks the local row hidden rather than removing it; localDiary would throw if
		// the row were gone.
		assertTrue(AppStarter.waitFor(() -> localDiary().getHidden()));
		assertTrue(serverDiary(server, me).get("hidden").asBoolean());
		// After the delete, the profile's title must become the empty string.
		assertTrue(AppStarter.waitFor(() -> "".contentEquals(profile.getTitle())));
	}
}
