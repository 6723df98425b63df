/*
 * Checks that sharing one's own diary from its profile screen sends the picked friends to the
 * server, against a stub server that is started before each test and stopped after it. The other
 * user shares a diary with the app's user first, so that user gets stored locally. The UserDao
 * lookup below needs that, since get(0) throws on an empty result. The test then opens the profile
 * of the app user's own diary, answers the friend picker with that friend, and polls the server
 * until the diary lists the friend as its recipient.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.DaoAccess;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class DiaryShareTest {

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
	public void aDiaryIsSharedWithTheFriendsPicked() throws Exception {
		JsonNode bob = AppStarter.register(server, "00491701111111", "Bob");
		JsonNode me = DiaryWallTest.login(server, "00491702222222", "Alice");
		long bobsDiary = DiaryWallTest.createDiary(server, bob, "Bobs days");
		DiaryWallTest.call(server, bob, "diary/share", "\"diaryUid\":" + bobsDiary + ",\"recipients\":[" + me.get("uid") + "]");
		long mine = DiaryWallTest.createDiary(server, me, "Mine");
		Activity main = DiaryWallTest.startMain();
		// Two diaries (the shared one and the own one) and no entries must be stored before the
		// DiaryDao can load the own diary by its uid.
		DiaryWallTest.waitForLocal(2, 0);
		// the profile of one's own diary, as the diary screen's settings item opens it
		DiaryProfileActivity_.intent(main).withDiary(DaoAccess.getManager().getDaoSession().getDiaryDao().load(mine)).start();
		DiaryProfileActivity_ profile = (DiaryProfileActivity_) AppStarter.next(main);

		// Asking to share must start the friend picker; its intent is kept so the picker's result
		// can be delivered against it below.
		profile.onShareDiaryRequest();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(FriendsMenuActivity.class.getName(), pick.getComponent().getClassName());
		User friend = DaoAccess.getManager().getDaoSession().getUserDao().queryBuilder()
				.where(UserDao.Properties.UserID.eq(bob.get("uid").asLong())).list().get(0);
		// The picker's answer is built by hand: an array of one parcelable user under the
		// USER_PARCELABLE_ARRAY extra, handed back with RESULT_OK.
		Intent picked = new Intent().putExtra("USER_PARCELABLE_ARRAY", new Parcelable[] { SyncManager.getInstance().toParcelable(friend) });
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked);

		// The server is polled rather than the local store, so the share counts only once it was
		// sent. A diary not yet in the list gives false and the poll goes on. Recipients are
		// compared as JSON text, so the list must hold exactly the one uid, e.g. [5] for uid 5.
		// Checked exceptions are rethrown unchecked because the supplier cannot throw them.
		assertTrue(AppStarter.waitFor(() -> {
			try {
				for (JsonNode d : DiaryWallTest.serverDiaries(server, me))
					if (d.get("diaryUid").asLong() == mine)
						return d.get("recipientUids").toString().equals("[" + bob.get("uid") + "]");
				return false;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
