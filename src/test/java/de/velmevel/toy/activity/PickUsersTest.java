/*
 * Checks the user picker when it returns after one tap: a tap adds a user who is not chosen or
 * removes one who is, and the picker then finishes with the new selection. logIn starts a fresh
 * process, registers Bob and Carl and logs in Alice. The test has Bob and Carl each send her a
 * thought before picking. pick turns the chosen ids into parcelables, opens FriendsMenuActivity
 * with them and the one-tap flag, taps one row and reads the user ids back from the result intent
 * in order.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.DaoManager;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class PickUsersTest {

	StubServer server;
	JsonNode bob;
	JsonNode carl;
	ToyUser me;

	@Before
	public void logIn() throws Exception {
		MainScreenTest.freshProcess();
		server = AppStarter.startServer();
		bob = AppStarter.register(server, "00491701111111", "Bob");
		carl = AppStarter.register(server, "00491703333333", "Carl");
		me = AppStarter.loginNewUser(server, "00491702222222", "Alice");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** opens the picker as the thought editor does, with the users already chosen, and taps one user */
	static List<Long> pick(Activity from, long tapped, long... chosen) throws InterruptedException {
		Parcelable[] to = new Parcelable[chosen.length];
		for (int i = 0; i < chosen.length; i++)
			to[i] = SyncManager.getInstance().toParcelable(DaoManager.getInstance().getDaoSession().getUserDao().load(chosen[i]));
		Intent intent = new Intent(from, FriendsMenuActivity.class).putExtra("EXTRA_RETURN_RESULT_AFTER_CLICK_USER", true)
				.putExtra("USER_PARCELABLE_ARRAY", to);
		FriendsMenuActivity picker = AppStarter.shown(Robolectric.buildActivity(FriendsMenuActivity.class, intent).setup()).get();
		ListView users = (ListView) picker.findViewById(R.id.gridview);
		// Rows fill in after setup, so it waits until the tapped user has one.
		assertTrue(AppStarter.waitFor(() -> MainScreenTest.rowOf(users, tapped) != null));
		int at = MainScreenTest.positionOf(users, tapped);
		// at serves as child index, position and id. The child index equals the position only
		// while the list starts at its first row.
		users.performItemClick(users.getChildAt(at), at, at);

		// One tap must be enough for the picker to finish with RESULT_OK.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		List<Long> picked = new ArrayList<>();
		for (IUser user : SyncManager.getInstance().fromParcelables(shadowOf(picker).getResultIntent().getParcelableArrayExtra("USER_PARCELABLE_ARRAY")))
			picked.add(user.getUserID());
		return picked;
	}

	@Test
	public void eachTapTogglesAUserAndTheSelectionIsHandedBack() throws Exception {
		MainScreenTest.sendThought(server, bob, me.getUserID(), "hi");
		MainScreenTest.sendThought(server, carl, me.getUserID(), "ho");
		MainActivity main = MainScreenTest.openMainScreen().get();
		long bobId = bob.get("uid").asLong();
		long carlId = carl.get("uid").asLong();
		// Carl must be in the local database before he can be picked or passed as chosen.
		assertTrue(MainScreenTest.waitFor(() -> DaoManager.getInstance().getDaoSession().getUserDao().load(carlId) != null));

		// With Bob chosen and Carl tapped, Carl is added after Bob, giving [Bob, Carl]. With both
		// chosen and Bob tapped, Bob is removed, leaving [Carl].
		assertEquals(List.of(bobId, carlId), pick(main, carlId, bobId));
		assertEquals(List.of(carlId), pick(main, bobId, bobId, carlId));
	}
}
