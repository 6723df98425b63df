/*
 * Drives the app under Robolectric against a StubServer to check what menu docs do. A web doc
 * opens WebViewActivity on the server's about page, a popup doc opens the same page in a dimmed
 * floating window, and a doc naming no known screen is refused. Each test first logs in a new
 * user. openFromMenu launches the app, waits until the refresh has stored this server's menu docs,
 * clicks an entry by name and returns the started intent. call plays the page's side of the
 * cordova bridge: it execs with the secret, then collects answers until that call's success
 * message arrives.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.WebDoc;

import org.apache.cordova.ExposedJsApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import unnamed.AbstractRefreshable;
import unnamed.DaoManager;
import unnamed.DocManager;

@RunWith(RobolectricTestRunner.class)
public class MenuDocTest {

	StubServer server;
	ToyUser me;

	@Before
	public void logIn() throws Exception {
		// Each test gets its own server and user; stopServer stops the server again after the
		// test.
		server = AppStarter.startServer();
		me = AppStarter.loginNewUser(server, "00491703333333", "Wendy");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aWebDocFromTheMenuLoadsItsPageAndThePagesCallsReachEachPlugin() throws Exception {
		Intent web = openFromMenu("About");
		// The intent from the About entry is also used to build the activity, so the activity
		// reads the same extras the menu put in.
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity activity = AppStarter.shown(Robolectric.buildActivity(WebViewActivity.class, web).setup()).get();
		WebView view = (WebView) activity.findViewById(R.id.webview_activity_webview);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/pages/about_en.html", shadowOf(view).getLastLoadedUrl());

		// what the page's cordova.js does: get the bridge secret by prompt, then exec through _cordovaNative
		JsPromptResult init = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		// The receiver does nothing, and the answer is read from init right after this call. If
		// onJsPrompt set no result, parseInt on the next line fails.
		shadowOf(view).getWebChromeClient().onJsPrompt(view, "http://127.0.0.1:" + server.getPort() + "/", "", "gap_init:0", init);
		int secret = Integer.parseInt(init.getStringResult());
		ExposedJsApi bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");

		// Every call below uses the same bridge and secret. ToyUser.get must answer with the
		// logged-in user's userID as JSON, and getAppVersion with text containing 3_3_3.
		assertTrue(call(bridge, secret, "ToyUser", "get", "[]").contains("\"userID\":" + me.getUserID()));
		assertTrue(call(bridge, secret, "ToyApplication", "getAppVersion", "[]").contains("3_3_3"));
		// The answer to the refresh is not checked, but call still fails the test if no success
		// message arrives for it.
		call(bridge, secret, "RefreshManager", "refreshWithBackend", "[true]");
		// Asking for doc 13 must answer with text ending in true and start WebViewPopupActivity
		// from the web view's activity.
		assertTrue(call(bridge, secret, "DocManager", "startIntentForDoc", "[13]").endsWith("true"));
		assertEquals(WebViewPopupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDocThatNamesNoKnownScreenIsRefusedWithALogLine() throws Exception {
		// Marks the running version as the last installed one before launching, as openFromMenu
		// does, so this test enters MainActivity the same way.
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity intro = AppStarter.launch().get();
		MainActivity main = AppStarter.shown(Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup()).get();
		// Doc 13 is checked as the sign that the refresh from this test's server has finished.
		assertTrue(AppStarter.waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing() && menuFromThisServer()));
		// showDoc answers false for doc 14, and no activity may be started.
		assertFalse(DocManager.getInstance().showDoc(main, DaoManager.getInstance().getDaoSession().getDocDao().load(14L)));
		assertNull(shadowOf(main).getNextStartedActivity());
		boolean logged = false;
		// The |= keeps scanning every captured log line. One line that starts with
		// createIntentForDoc: and names BetaActivity is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			logged |= item.msg.startsWith("createIntentForDoc: ") && item.msg.contains("BetaActivity");
		assertTrue(logged);
	}

	@Test
	public void thePopupVariantShowsTheSamePageAsADimmedFloatingWindow() throws Exception {
		Intent popup = openFromMenu("News");
		assertEquals(WebViewPopupActivity.class.getName(), popup.getComponent().getClassName());
		WebViewPopupActivity activity = AppStarter.shown(Robolectric.buildActivity(WebViewPopupActivity.class, popup).setup()).get();
		WebView view = (WebView) activity.findViewById(R.id.webview_activity_webview);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/pages/about_en.html", shadowOf(view).getLastLoadedUrl());
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		// The window must dim what lies behind it by 0.5, give or take 0.01.
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		assertEquals(0.5f, window.dimAmount, 0.01f);
		// Positive sizes rule out MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the window has a
		// fixed size in pixels.
		assertTrue(window.height > 0 && window.width > 0);
	}

	/** Starts the main screen, waits for the doc tree of the refresh, opens the left menu and clicks the menu entry */
	static Intent openFromMenu(String name) throws Exception {
		ToyApplication.getI().setLastInstalledAppVersion(ToyApplication.getAppVersion());
		Activity intro = AppStarter.launch().get();
		MainActivity main = AppStarter.shown(Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup()).get();
		// Waits until no refresh is running and doc 13 points at this server, so the menu lists
		// this server's docs.
		assertTrue(AppStarter.waitFor(() -> !AbstractRefreshable.getInstance().isRefreshing() && menuFromThisServer()));
		ListView menu = main.menuListView;
		// The settings button opens the left menu. Its adapter may arrive after the click, hence
		// the wait.
		main.findViewById(R.id.MainActivity_setting_ib).performClick();
		assertTrue(MainScreenTest.waitFor(() -> menu.getAdapter() != null));
		int position = -1;
		// If two entries share the name, the last one wins. If none matches, position stays -1 and
		// the assertion names the missing entry.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (name.equals(main.menuListView.getDoc(i).getName()))
				position = i;
		assertTrue("menu entry " + name, position >= 0);
		// Drops intents started earlier, such as during MainActivity's setup, so next is the one
		// the click started.
		shadowOf(main).clearNextStartedActivities();
		// getView builds a row for the position, which is passed as the clicked view together with
		// the adapter's id for that row.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** The menu's docs came with the refresh from this test's stand-in */
	static boolean menuFromThisServer() {
		// load returns null until the refresh has stored doc 13, and that case counts as not
		// ready.
		WebDoc web = DaoManager.getInstance().getDaoSession().getWebDocDao().load(13L);
		return web != null && web.getUrl().startsWith(ToyApplication.getI().getPortalBaseUrl());
	}

	/** One cordova.exec of the page; its successful answer is fetched as the page polls for it */
	static String call(ExposedJsApi bridge, int secret, String service, String action, String args) throws Exception {
		// For ToyUser.get the marker is "S01 ToyUserget ", so the answer is whatever follows that
		// text.
		String success = "S01 " + service + action + " ";
		StringBuilder answers = new StringBuilder();
		// The callback id is service plus action, which is what the marker matches. exec may also
		// hand back queued messages directly, so those are collected too.
		String direct = bridge.exec(secret, service, action, service + action, args);
		if (direct != null)
			answers.append(direct);
		// Polls the bridge until the marker appears, and the failure message shows everything
		// collected so far.
		assertTrue(service + "." + action + ": " + answers, AppStarter.waitFor(() -> {
			try {
				String polled = bridge.retrieveJsMessages(secret, false);
				if (polled != null)
					answers.append(polled);
			} catch (IllegalAccessException e) {
				// retrieveJsMessages throws a checked exception that the lambda cannot pass on, so
				// it is wrapped.
				throw new IllegalStateException(e);
			}
			return answers.indexOf(success) >= 0;
		}));
		// The result runs from the end of the marker to the end of everything collected, so it may
		// include messages that arrived after the answer.
		return answers.substring(answers.indexOf(success) + success.length());
	}
}
