/*
 * Checks the thought list opened from the menu's Thoughts entry. Bob sends Anna two thoughts, the
 * list shows them newest first, and tapping the top row opens ThoughtThreadActivity_ for the newer
 * one.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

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

@RunWith(RobolectricTestRunner.class)
public class ThoughtListTest {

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
	public void theMenusThoughtListShowsTheThoughtsNewestFirstAndATapOpensTheThread() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		ToyUser me = AppStarter.loginNewUser(server, "00491533333", "Anna");
		MainScreenTest.sendThought(server, bob, me.getUserID(), "old");
		// sendThought returns the thought's id. Only the newer id is kept, to check the thread
		// that opens.
		long newer = MainScreenTest.sendThought(server, bob, me.getUserID(), "new");

		Intent fromMenu = MenuDocTest.openFromMenu("Thoughts");
		assertEquals(ThoughtListActivity.class.getName(), fromMenu.getComponent().getClassName());
		ThoughtListActivity activity = AppStarter.shown(Robolectric.buildActivity(ThoughtListActivity.class, fromMenu).setup()).get();

		ListView list = (ListView) activity.findViewById(R.id.listView);
		// describe renders each row as one line. The wait lets the list fill, and the assertEquals
		// below shows the difference if it never matches.
		AppStarter.waitFor(() -> "[text] new\n[text] old\n".equals(AppStarter.describe(list)));
		assertEquals("[text] new\n[text] old\n", AppStarter.describe(list));
		// Row 0 holds the newest thought and is passed as child, position and id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThoughtThreadActivity_.class.getName(), open.getComponent().getClassName());
		// With -1 as the default, a missing extra fails the comparison.
		assertEquals(newer, open.getLongExtra("THOUGHT_ID", -1));
	}
}
