/*
 * Checks the main screen: its deck of thought cards, the words on its buttons, folding, refreshing
 * and the reload button's animation. It also checks search, the two sliding menus and the entries
 * to the diary wall and home. Before each test the process state is reset, a stub server starts,
 * the other user registers and the app's user logs in. Tests then send thoughts through the server
 * before openMainScreen launches the app. Other tests reuse the public static helpers for sending
 * thoughts, opening the main screen, frame-driven waiting and finding list rows by user id.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.ThoughtCardView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import unnamed.AbstractRefreshable;
import unnamed.DaoManager;
import unnamed.ThoughtService;
import unnamed.UserParcelConverter;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	StubServer server;
	/**
	 * The other user, registered on the server only, as uid/token json.
	 */
	JsonNode bob;
	/**
	 * The logged-in app user, whose uid and token the tests use to send and to receive.
	 */
	ToyUser me;

	@Before
	public void logIn() throws Exception {
		// Reset first, so the server start, registration and login below work on new singletons
		// rather than an earlier test's.
		freshProcess();
		server = AppStarter.startServer();
		bob = AppStarter.register(server, "00491701111111", "Bob");
		me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A new app process: the singletons of an earlier test held another database, user and server state. */
	public static void freshProcess() throws Exception {
		AppStarter.freshProcess(DaoManager.class, ToyUser.class, AbstractRefreshable.class, FriendsManager.class, ThoughtService.class);
		// and no animation of an earlier test is running: nineoldandroids keeps them in static lists and starts no
		// frame loop for new ones while these lists are not empty
		for (String running : new String[] { "sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims" }) {
			// Each field holds a ThreadLocal of a list; only the current thread's list is cleared,
			// in place, so animations kept for other threads stay.
			Field list = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField(running);
			list.setAccessible(true);
			((List<?>) ((ThreadLocal<?>) list.get(null)).get()).clear();
		}
	}

	/** returns the new thought's uid */
	public static long sendThought(StubServer server, Object fromUid, String fromToken, long to, String text) throws Exception {
		// Takes a raw uid and token, so the app's own user can send as well, as the deck-order
		// test does. The uid is pasted as the text of fromUid. The new uid is read from thoughtUid
		// at the top level of the answer, not under result.
		return AppStarter.post(server, "toy/33/thought/createWithPersons", "{\"uid\":" + fromUid + ",\"token\":\"" + fromToken
				+ "\",\"text\":\"" + text + "\",\"attachmentType\":0,\"recipients\":[" + to + "]}").get("thoughtUid").asLong();
	}

	public static long sendThought(StubServer server, JsonNode from, long to, String text) throws Exception {
		// The JSON overload passes the uid node as it is, pasted as its JSON text, and the token
		// as plain text.
		return sendThought(server, from.get("uid"), from.get("token").asText(), to, text);
	}

	/** Starts the app from its launcher; the logged-in user is sent on to the main screen, which is started here. */
	public static ActivityController<MainActivity> openMainScreen() throws Exception {
		// Recorded before launching; the assertion below then requires the launcher to go on to
		// MainActivity.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		// Robolectric records the launcher's started intent without creating the activity, so
		// MainActivity is built from it.
		Intent next = shadowOf(AppStarter.launch().get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return AppStarter.shown(Robolectric.buildActivity(MainActivity.class, next).setup());
	}

	/** Like AppStarter.waitFor, but runs 100 ms of frames in each turn, so that animations play out within the wait. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds of real time, not looper time. Each turn runs 100 ms of frames and sleeps 20
		// ms so that network answers can arrive. A condition that is already true returns at once
		// with no frames run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			AppStarter.frames(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return true;
	}

	/** Lets the screen settle: two seconds of the main looper's clock (animations end), with time for network answers. */
	public static void settle() throws InterruptedException {
		// Twenty turns of 100 ms give the two seconds of looper time; the sleeps add about 0.4 s
		// of real time.
		for (int i = 0; i < 20; i++) {
			AppStarter.frames(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The texts of the first three cards as the user sees them, "-" for a card that does not show */
	static String cards(MainActivity main) {
		StringBuilder out = new StringBuilder();
		for (int id : new int[] { R.id.firstCard, R.id.secondCard, R.id.thirdCard }) {
			// Each card's text is its first child.
			TextView text = (TextView) ((ThoughtCardView) main.findViewById(id)).getChildAt(0);
			// Card texts are joined with |, with none after the third: e.g. one card shown gives
			// hello|-|-.
			out.append(AppStarter.shows(text) ? text.getText() : "-").append(id == R.id.thirdCard ? "" : "|");
		}
		return out.toString();
	}

	/** The word shows on the button: a shown text with it lies in the middle of the button */
	static void assertWordOn(MainActivity main, int buttonId, String word) {
		View button = main.findViewById(buttonId);
		java.util.ArrayList<View> texts = new java.util.ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(texts, word, View.FIND_VIEWS_WITH_TEXT);
		Rect on = new Rect(), at = new Rect();
		// The button itself must show and have a visible rectangle on screen; the word's views are
		// then checked against that rectangle.
		assertTrue(AppStarter.shows(button) && button.getGlobalVisibleRect(on));
		for (View text : texts)
			if (AppStarter.shows(text) && text.getGlobalVisibleRect(at) && on.contains(at.centerX(), at.centerY()))
				return;
		fail(word + " on " + button);
	}

	/** the reload button, found as the user finds it, by its description (it has no id) */
	static View reloadButton(MainActivity main) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// Searches content descriptions, not texts, for the refresh dialog's positive-button
		// string; the first match is taken, and none throws.
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.menu_dialog_refresh_positive_text), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	static void assertCards(MainActivity main, String expected) throws InterruptedException {
		// The wait's result is ignored so that on failure assertEquals shows the expected and the
		// actual texts.
		waitFor(() -> cards(main).equals(expected));
		assertEquals(expected, cards(main));
	}

	public static int positionOf(ListView list, long userId) {
		// Scans the adapter, not the drawn rows, and skips items that are not IUser; returns the
		// first match or -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof IUser && ((IUser) list.getAdapter().getItem(i)).getUserID() == userId)
				return i;
		return -1;
	}

	/** the user's row as the list shows it, null while it has none */
	public static View rowOf(ListView list, long userId) {
		int at = positionOf(list, userId);
		// The adapter position is used as the child index, which holds only while the list's first
		// visible row is position 0.
		return at < 0 ? null : list.getChildAt(at);
	}

	@Test
	public void mainScreenShowsTheThoughtsAsCardsAndWordsOnItsButtonsAndATapOpensTheThread() throws Exception {
		long hello = sendThought(server, bob, me.getUserID(), "hello Alice");
		MainActivity main = openMainScreen().get();
		// One received thought shows on the first card only.
		assertCards(main, "hello Alice|-|-");
		assertWordOn(main, R.id.MainActivity_setting_ib, "Settings");
		assertWordOn(main, R.id.foldButton, "Fold");
		assertWordOn(main, R.id.MainActivity_contentFoldButton, "Stack");

		// A tap on the first card starts the thread screen with the thought's uid as THOUGHT_ID;
		// the default of 0 makes a missing extra fail.
		main.findViewById(R.id.firstCard).performClick();
		Intent thread = shadowOf(main).getNextStartedActivity();
		assertEquals(ThoughtThreadActivity_.class.getName(), thread.getComponent().getClassName());
		assertEquals(hello, thread.getLongExtra("THOUGHT_ID", 0));
	}

	@Test
	public void foldButtonAndDeckButtonFoldAndUnfoldTheDeck() throws Exception {
		sendThought(server, bob, me.getUserID(), "one");
		sendThought(server, bob, me.getUserID(), "two");
		MainActivity main = openMainScreen().get();
		// The newer thought lies on top: two, then one.
		assertCards(main, "two|one|-");
		// Lets the opening animation end before the folded x of the second card is read.
		settle();
		View second = main.findViewById(R.id.secondCard);
		float folded = ViewHelper.getX(second);

		// The fold button unfolds the deck; after settling, the second card's x is checked against
		// its unfolded place.
		main.findViewById(R.id.MainActivity_contentFoldButton).performClick();
		settle();
		assertEquals(20f, ViewHelper.getX(second), 0.5f); // unfolded: the second card sits at the left

		// Tapping the deck folds it again: the second card returns to the x it had at first,
		// within half a pixel.
		main.findViewById(R.id.MainActivity_cardDeck_ll).performClick();
		settle();
		assertEquals(folded, ViewHelper.getX(second), 0.5f);
	}

	@Test
	public void refreshFetchesNewThoughtsAsCards() throws Exception {
		sendThought(server, bob, me.getUserID(), "old news");
		MainActivity main = openMainScreen().get();
		assertCards(main, "old news|-|-");
		// Sent after the screen opened, so only a refresh can bring it.
		sendThought(server, bob, me.getUserID(), "new news");

		// The reload button is tapped as a user would; the new thought must land on top of the
		// deck.
		reloadButton(main).performClick();
		assertCards(main, "new news|old news|-");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reloadButtonTurnsWhileRefreshesRunAndRestsUprightAndFadedOutAfterRefreshesInCloseSuccession() throws Exception {
		MainActivity main = openMainScreen().get();
		// Waits for the launch's own refresh to end and lets the screen settle, so only the
		// refreshes driven below move the button.
		assertTrue(waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing()));
		settle();
		View reload = reloadButton(main);
		// Setting the value of the callback that observeRefresh returns marks a refresh as started
		// or ended, with no network call, so the timings below are exact.
		unnamed.Callback<Boolean> refreshing = (unnamed.Callback<Boolean>) AbstractRefreshable.getInstance().observeRefresh();

		// the second refresh starts while the button fades out after the first
		for (int[] refresh : new int[][] { { 300, 100 }, { 300, 1000 } }) {
			// Each pair is the frames run while refreshing and then after the end: 300 then 100
			// ms, then 300 then 1000 ms.
			refreshing.setValue(true);
			AppStarter.frames(Duration.ofMillis(refresh[0]));
			// While a refresh runs, the button must be turned some way from upright.
			assertTrue(ViewHelper.getRotation(reload) != 0);
			refreshing.setValue(false);
			AppStarter.frames(Duration.ofMillis(refresh[1]));
		}
		// After the last refresh ends, the button rests fully faded out and upright. A further 300
		// ms of frames shows that no turn starts again.
		assertEquals(0f, ViewHelper.getAlpha(reload), 0f);
		assertEquals(0f, ViewHelper.getRotation(reload), 0f);
		AppStarter.frames(Duration.ofMillis(300));
		assertEquals(0f, ViewHelper.getRotation(reload), 0f);
	}

	@Test
	public void searchShowsTheFieldAndTheMatchingCardsOnlyAndLeavingItShowsAllAgain() throws Exception {
		sendThought(server, bob, me.getUserID(), "apples");
		sendThought(server, bob, me.getUserID(), "pears");
		MainActivity main = openMainScreen().get();
		assertCards(main, "pears|apples|-");
		EditText field = (EditText) main.findViewById(R.id.MainActivity_searchThought_et);

		main.findViewById(R.id.MainActivity_searchButton_ib).performClick();
		// Typing a prefix of one thought's text leaves only that card.
		field.setText("appl");
		assertCards(main, "apples|-|-");
		settle();
		// While searching, the field shows and every other button of the screen is hidden.
		assertTrue(AppStarter.shows(field));
		for (int id : new int[] { R.id.MainActivity_setting_ib, R.id.MainActivity_searchButton_ib, R.id.MainActivity_primaryButton,
				R.id.MainActivity_cardDeck_ll, R.id.MainActivity_contentFoldButton, R.id.MainActivity_actionButton })
			assertFalse(AppStarter.shows(main.findViewById(id)));
		// A text that matches nothing leaves all three cards empty.
		field.setText("kiwi");
		assertCards(main, "-|-|-");

		// Back leaves the search: the field is emptied, both cards return, and the primary button
		// shows again once its animation ends.
		main.onBackPressed();
		assertEquals("", field.getText().toString());
		assertCards(main, "pears|apples|-");
		assertTrue(waitFor(() -> AppStarter.shows(main.findViewById(R.id.MainActivity_primaryButton))));
	}

	@Test
	public void leftMenuListsTheDocsAndOpensTheTappedOneAndBackClosesIt() throws Exception {
		MainActivity main = openMainScreen().get();
		main.findViewById(R.id.MainActivity_setting_ib).performClick();
		assertTrue(main.slidingMenu.isMenuShowing());
		ListView docs = main.menuListView;
		// The menu's list may not be filled when it opens, so the wait comes before the check of
		// its items.
		assertTrue(waitFor(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0));
		// The docs in menu order, each as one text line of describe.
		String listed = "[text] Settings\n[text] About\n[text] News\n[text] Beta\n[text] Events\n[text] Thoughts\n";
		waitFor(() -> listed.equals(AppStarter.describe(docs)));
		assertEquals(listed, AppStarter.describe(docs));
		assertTrue(waitFor(() -> AppStarter.shows(docs.getChildAt(0))));

		// Tapping the first row, Settings, starts the settings screen.
		docs.performItemClick(docs.getChildAt(0), 0, docs.getAdapter().getItemId(0));
		assertEquals(ToyUserSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back first closes the open menu and leaves the main screen running.
		main.onBackPressed();
		assertFalse(main.slidingMenu.isMenuShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void rightMenuListsTheUsersATapWritesToOneALongTapOpensTheProfile() throws Exception {
		sendThought(server, bob, me.getUserID(), "hi");
		MainActivity main = openMainScreen().get();
		assertCards(main, "hi|-|-");
		main.findViewById(R.id.MainActivity_actionButton).performClick();
		assertTrue(main.slidingMenu.isSecondaryMenuShowing());
		ListView users = main.allUsersListView;
		// Waits until the list shows the other user's name as a text line, then finds the row by
		// uid rather than by name.
		assertTrue(waitFor(() -> AppStarter.describe(users).contains("[text] Bob\n")));
		int bobAt = positionOf(users, bob.get("uid").asLong());

		// A tap starts the write screen with that user as a parcelable under USER_PARCELABLE;
		// converting it back must give the same uid.
		users.performItemClick(users.getChildAt(bobAt), bobAt, bobAt);
		Intent write = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateThoughtActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(bob.get("uid").asLong(), (long) UserParcelConverter.getInstance()
				.fromParcelable((Parcelable) write.getParcelableExtra("USER_PARCELABLE")).getUserID());

		// The long tap is sent to the list's listener directly and must start the user's profile
		// screen.
		users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(bobAt), bobAt, bobAt);
		assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back closes the right menu first, as it does the left one.
		main.onBackPressed();
		assertFalse(main.slidingMenu.isSecondaryMenuShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void diaryWallAndHomeEntriesOpenTheirScreens() throws Exception {
		MainActivity main = openMainScreen().get();
		// The primary button starts the diary wall; the left menu's home entry starts the main
		// screen again once the menu shows it.
		main.findViewById(R.id.MainActivity_primaryButton).performClick();
		assertEquals(DiaryWallActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.MainActivity_setting_ib).performClick();
		View home = main.findViewById(R.id.MenuFrame_home_tv);
		assertTrue(waitFor(() -> AppStarter.shows(home)));
		home.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deckShowsUnreadThoughtsFirstThenTheNewestChangedFirst() throws Exception {
		sendThought(server, bob, me.getUserID(), "older");
		// The app's own user sends a thought to the other user between the two it receives, using
		// the raw uid and token overload.
		sendThought(server, me.getUserID(), me.getToken(), bob.get("uid").asLong(), "mine");
		sendThought(server, bob, me.getUserID(), "newer");
		MainActivity main = openMainScreen().get();
		// The two received, unread thoughts lead, newer first, then the own one, although it was
		// sent before the newest.
		assertCards(main, "newer|older|mine");
	}

	static List<String> found(String search) {
		List<String> texts = new java.util.ArrayList<>();
		// Asks the thought service directly, without the screen, and keeps only the texts in the
		// order it returns them.
		for (Thought t : ThoughtService.getInstance().findThoughts(search))
			texts.add(t.getText());
		return texts;
	}

	@Test
	public void searchMatchesTextSenderNameOrNicknameAndBlankTextIsNoSearch() throws Exception {
		JsonNode carl = AppStarter.register(server, "00491703333333", "Carl");
		sendThought(server, bob, me.getUserID(), "apples");
		sendThought(server, carl, me.getUserID(), "pears");
		// The app's user gives the third user a nickname that appears in no thought text or first
		// name, so a match on it can only come from the nickname.
		AppStarter.post(server, "toy/33/friend/setNickname", "{\"uid\":" + me.getUserID() + ",\"token\":\"" + me.getToken()
				+ "\",\"friendUid\":" + carl.get("uid") + ",\"nickname\":\"Charlie\"}");
		MainActivity main = openMainScreen().get();
		// Waiting until both cards show means the sync is done before the service is searched.
		assertCards(main, "pears|apples|-");

		// The expected results show matching that ignores case and takes substrings: EAR finds
		// pears, bob the sender's first name, harl the nickname. A search of only spaces returns
		// every thought, newest first.
		assertEquals(List.of("pears"), found("EAR"));
		assertEquals(List.of("apples"), found("bob"));
		assertEquals(List.of("pears"), found("harl"));
		assertEquals(List.of("pears", "apples"), found("  "));
	}
}
