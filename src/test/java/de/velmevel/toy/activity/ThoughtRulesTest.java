/*
 * Checks rules around thoughts and comments: when ThoughtService.isThoughtValid holds, when the
 * thought form enables sending, and that an empty comment is not sent. Setup starts the server
 * through WriteThoughtTest.startWithFriends, registers Bob and logs in Anna. thought and comment
 * insert rows straight into the local database for the first test. The other two tests go through
 * the screens.
 */
package de.velmevel.toy.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.DaoManager;
import unnamed.ThoughtService;

@RunWith(RobolectricTestRunner.class)
public class ThoughtRulesTest {

	StubServer server;
	JsonNode bob;
	ToyUser anna;

	@Before
	public void startServer() throws Exception {
		server = WriteThoughtTest.startWithFriends();
		bob = AppStarter.register(server, "00491722222222", "Bob");
		anna = AppStarter.loginNewUser(server, "00491711111111", "Anna");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Inserts a visible text thought from the current user, with its state stored as the enum's
	 * ordinal. Text and change time come from uid: uid 12 gives text t12 and a time 12 ms after
	 * the epoch.
	 */
	static Thought thought(long uid, ContentEntryStatus state) {
		Thought t = new Thought(uid);
		t.setText("t" + uid);
		t.setSenderUid(ToyUser.getI().getUserID());
		t.setState(state.ordinal());
		t.setHidden(false);
		t.setAttachmentType(ContentType.Text.getValue());
		t.setLastChangedTimestamp(new Date(uid));
		DaoManager.getInstance().getDaoSession().getThoughtDao().insert(t);
		return t;
	}

	/**
	 * Inserts a text comment with id uid on thought t, with the given state, hidden flag and
	 * creation time. For uid 130 the text is c130.
	 */
	static void comment(long uid, Thought t, ContentEntryStatus state, boolean hidden, long created) {
		Comment c = new Comment(t.getThoughtUid(), null, null, uid, "c" + uid, ContentType.Text.getValue(), "c" + uid,
				new Date(created), state.ordinal(), null, hidden, false, null, true, ToyUser.getI().getUserID());
		DaoManager.getInstance().getDaoSession().getCommentDao().insert(c);
	}

	@Test
	public void aThoughtCountsAsUnreadWhileItOrAVisibleCommentOfItIsUnread() throws Exception {
		ThoughtService rules = ThoughtService.getInstance();
		// Thought 11 is unread itself, and thought 12 is read but has a visible unread comment.
		// Thought 13 is read, its unread comment 130 is hidden and its visible comment 131 is
		// read, so 13 is the only one that fails.
		assertTrue(rules.isThoughtValid(thought(11, ContentEntryStatus.StatusUnread)));
		Thought unreadComment = thought(12, ContentEntryStatus.StatusRead);
		comment(120, unreadComment, ContentEntryStatus.StatusUnread, false, 1);
		assertTrue(rules.isThoughtValid(unreadComment));
		Thought hiddenComment = thought(13, ContentEntryStatus.StatusRead);
		comment(130, hiddenComment, ContentEntryStatus.StatusUnread, true, 1);
		comment(131, hiddenComment, ContentEntryStatus.StatusRead, false, 2);
		assertFalse(rules.isThoughtValid(hiddenComment));
	}

	@Test
	public void theThoughtFormRefusesToSendWithoutRecipientOrText() throws Exception {
		WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "Hi Anna");
		WriteThoughtTest.startAndRefresh();
		CreateThoughtActivity create = AppStarter.shown(Robolectric.buildActivity(CreateThoughtActivity.class).setup()).get();
		// The send item is a private field of ContentInputActivity, so it is read by reflection
		// and must already be set after setup.
		Field field = unnamed.ContentInputActivity.class.getDeclaredField("sendMenuItem");
		field.setAccessible(true);
		com.actionbarsherlock.view.MenuItem send = (com.actionbarsherlock.view.MenuItem) field.get(create);
		assertNotNull(send);
		EditText text = (EditText) create.findViewById(R.id.noteTextEdit);
		text.setText("Hello");
		// Text alone keeps sending disabled. With Bob picked, one letter still does, and two
		// letters enable it.
		assertFalse("no recipient", send.isEnabled());
		WriteThoughtTest.pickFriend(create, "Bob");
		text.setText("H");
		assertFalse("one letter", send.isEnabled());
		text.setText("Hi");
		assertTrue(send.isEnabled());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		long thoughtUid = WriteThoughtTest.sendThought(server, bob, anna.getUserID(), "Hi Anna");
		WriteThoughtTest.startAndRefresh();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThoughtThreadActivity_.class).putExtra("THOUGHT_ID", thoughtUid);
		ThoughtThreadActivity_ thread = AppStarter.shown(Robolectric.buildActivity(ThoughtThreadActivity_.class, intent).setup()).get();
		// The input is still empty when the send button is pressed.
		thread.findViewById(R.id.buttonSend).performClick();
		// The condition is never true, so this returns only when waitFor gives up. That gives a
		// comment sent anyway time to reach the server.
		AppStarter.waitFor(() -> false);
		// The server texts fetched for Bob must not contain commentUid.
		assertFalse(WriteThoughtTest.serverTexts(server, bob).contains("commentUid"));
	}
}
