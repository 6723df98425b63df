/*
 * Robolectric tests of writing and deleting diary entries in the user's own diary. openOwnDiary
 * creates the diary on the server and opens it from the main screen through the wall. writeEntry
 * and send then drive the entry editor until it finishes, and the tests check the server's entries
 * and the pages of the diary screen. Deleting an entry keeps it on the server but marks it hidden.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.FlipEndlessView;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryEntryTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		MainScreenTest.freshProcess();
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static JsonNode serverEntries(StubServer server, JsonNode user) throws Exception {
		// The user's first diary on the server and its entries as JSON. Tests here have exactly
		// one diary.
		return DiaryWallTest.serverDiaries(server, user).get(0).get("diaryEntries");
	}

	/** the user's one diary, made on the server and opened from the main screen through the wall */
	static DiaryShowActivity_ openOwnDiary(StubServer server, JsonNode me) throws Exception {
		DiaryWallTest.createDiary(server, me, "Mine");
		Activity main = DiaryWallTest.startMain();
		// The diary must be stored locally before the wall can list it.
		DiaryWallTest.waitForLocal(1, 0);
		return DiaryWallTest.openFirstDiary(DiaryWallTest.openWall(main));
	}

	/** types the text in the entry editor and sends it */
	static void send(Activity editor, String text) throws Exception {
		((EditText) editor.findViewById(R.id.noteTextEdit)).setText(text);
		editor.findViewById(R.id.buttonSend).performClick();
		// Waiting until the editor finishes also waits until the entry has been sent.
		assertTrue(AppStarter.waitFor(editor::isFinishing));
	}

	/** writes an entry through the diary screen's add button and the entry editor */
	static void writeEntry(DiaryShowActivity_ show, String text) throws Exception {
		show.findViewById(R.id.diary_show_createDiaryEntry).performClick();
		Activity editor = AppStarter.next(show);
		// The add button must lead to the entry editor, not to some other screen.
		assertEquals(DiaryCreateOrUpdateEntryActivity_.class, editor.getClass());
		send(editor, text);
	}

	@Test
	public void anEntryIsAddedAndAfterConfirmingDeleted() throws Exception {
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		DiaryShowActivity_ show = openOwnDiary(server, me);
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		assertEquals(0, pages.getPageCount());

		writeEntry(show, "first entry");

		assertEquals("first entry", serverEntries(server, me).get(0).get("text").asText());
		assertTrue(AppStarter.waitFor(() -> pages.getPageCount() == 1));

		// Called directly on the activity, so the confirm dialog comes up without going through a
		// menu.
		show.onDiaryEntryDelete();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Nothing is sent before the user confirms.
		assertEquals(false, serverEntries(server, me).get(0).get("hidden").asBoolean());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppStarter.waitFor(() -> pages.getPageCount() == 0));
		// The server keeps the entry and marks it hidden.
		assertEquals(true, serverEntries(server, me).get(0).get("hidden").asBoolean());
	}

	@Test
	public void anEntryWrittenInTheOpenDiaryShowsItsTextOnItsPage() throws Exception {
		DiaryShowActivity_ show = openOwnDiary(server, DiaryWallTest.login(server, "00491702222222", "Alice"));
		FlipEndlessView pages = (FlipEndlessView) show.findViewById(R.id.diary_show_entries);
		show.findViewById(R.id.diary_show_createDiaryEntry).performClick();
		Activity editor = AppStarter.next(show);
		// The first entry carries a red photo.
		DiaryEntryImageTest.takePhoto(editor);
		send(editor, "Baked sourdough today");
		assertTrue(AppStarter.waitFor(() -> pages.getPageCount() == 1));
		// its page shows the photo, read back from the copy that the upload kept
		assertTrue(AppStarter.waitFor(() -> ImageUploadTest.isRed(ImageUploadTest.shownColor(
				pages.getChildCount() == 0 ? null : (LoadingImageViewContainer) pages.getChildAt(0).findViewById(R.id.entry_image_image)))));

		// with entries the empty-state button is gone: the action bar's add item writes the next one
		assertTrue(shadowOf(show).clickMenuItem(R.id.id_add_entry));
		// The item opens the editor as AppStarter.next's activity; this second entry has text
		// only.
		send(AppStarter.next(show), "Tomato soup, too salty");
		assertTrue(AppStarter.waitFor(() -> pages.getPageCount() == 2));

		// the newest entry is the first page, the one shown
		assertEquals(0, pages.getCurrentPage());
		// Returns null when there is no shown page or no msgText view, so the wait keeps polling
		// instead of throwing.
		java.util.function.Supplier<String> shownText = () -> {
			View page = DiaryShowTest.shownPage(pages);
			TextView text = page == null ? null : (TextView) page.findViewById(R.id.msgText);
			return text == null ? null : text.getText().toString();
		};
		// The wait's result is ignored. The assertEquals that follows shows the text actually
		// found if the wait timed out.
		AppStarter.waitFor(() -> "Tomato soup, too salty".equals(shownText.get()));
		assertEquals("Tomato soup, too salty", shownText.get());
	}
}
