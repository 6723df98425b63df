/*
 * Shows a user profile passed in as a Parcelable and, when a friendship exists, lets the viewer
 * edit that friend's nickname and block or reactivate the friendship. onCreate fills the name,
 * birthday, city, picture and title, then calls updateFriendshipViews, which picks which controls
 * are visible from the friendship's cancelled flag. Changes go to the server through JsonTask
 * requests whose success callbacks update the local friendship, store it with GreenDBUtil and
 * refresh state. The nickname is sent from onPause, so leaving the screen by any route triggers
 * the save. The options menu opens this user's timeline or starts a new thought for them.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.EmptyResult;
import de.velmevel.toy.domain.IFriendship;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.ErrorHandlingListener;
import unnamed.FriendsSyncManager;
import unnamed.GreenDBUtil;
import unnamed.ImageProvider;
import unnamed.JsonTask;
import unnamed.NetworkingResult;
import unnamed.NotificationActivity2;
import unnamed.RequestDescriptor;
import unnamed.SyncManager;
import unnamed.ThoughtService;

public class UserActivity extends NotificationActivity2 {

	/**
	 * Set once in onCreate from the intent extra; every other method reads the friendship through
	 * it.
	 */
	protected IUser user;
	protected EditText nicknameInput;
	protected LinearLayout blockLayout;
	protected LinearLayout unblockLayout;

	protected boolean nicknameChanged = false;
	/**
	 * Last nickname known to be stored on the server; saveNickname compares against it to skip
	 * needless requests, and it changes only in the request's success callback.
	 */
	protected String savedNickname = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the layout cannot be set, return at once so none of the view lookups below run.
		if (!setContentViewFinishOnError(R.layout.activity_user)) {
			return;
		}

		final Bundle extras = getIntent().getExtras();

		// The user arrives under the USER_PARCELABLE key, the same key onOptionsItemSelected uses
		// when passing the user on.
		user = SyncManager.getInstance().fromParcelable((Parcelable) extras.get("USER_PARCELABLE"));

		final LoadingImageViewContainer pv = (LoadingImageViewContainer) findViewById(R.id.image_view_user_profile);

		ImageProvider.getInstance().createUserLoader((User) user, pv);

		final TextView textViewName = (TextView) findViewById(R.id.text_view_user_name);

		// Missing name parts become empty strings, so a user with only a first name shows that
		// name followed by a single space.
		final String firstName = user.getFirstName() == null ? "" : user.getFirstName();
		final String lastName = user.getLastName() == null ? "" : user.getLastName();
		final String name = new StringBuilder(firstName).append(" ").append(lastName).toString();
		textViewName.setText(name);

		nicknameInput = (EditText) findViewById(R.id.edit_text_nickname);

		// The nickname field is prefilled only for users with a friendship; otherwise it stays
		// empty and is hidden by updateFriendshipViews.
		if (user.getFriendship() != null) {
			savedNickname = user.getFriendship().getNickname();
			if (savedNickname != null) {
				nicknameInput.setText(savedNickname);
			}
		}

		final Date birthDate = user.getBirthday();

		if (birthDate != null) {
			final TextView textViewName2 = (TextView) findViewById(R.id.text_view_user_birthday);
			textViewName2.setText(DateFormat.getDateInstance().format(birthDate));
		}

		final String city = user.getCity();
		if (city != null) {
			final TextView textViewName4 = (TextView) findViewById(R.id.text_view_user_place);
			textViewName4.setText(city);
		}

		// Title fallback order: the short display name, then the long one, then "-" when both are
		// null or blank.
		CharSequence title = User.getDisplayNameShort(user);
		if (title == null || title.toString().trim().equals("")) {
			if (User.getDisplayNameLong(user) == null || User.getDisplayNameLong(user).toString().trim().equals("")) {
				title = "-";
			} else {
				title = User.getDisplayNameLong(user);
			}
		}
		this.setTitle(title);

		blockLayout = (LinearLayout) this.findViewById(R.id.action_friendship_block_layout);
		unblockLayout = (LinearLayout) this.findViewById(R.id.action_friendship_reactivate_layout);

		// Must come after both layouts are looked up, because it dereferences them.
		updateFriendshipViews();

		// Reports the friendship state as read only while its birthday-state flag is false; no
		// listener is passed.
		if (user.getFriendship() != null && !user.getFriendship().getBirthdayState()) {
			FriendsSyncManager.getI().sendFriendshipStateReadIfNeeded(user.getFriendship(), null);
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard before closing, since updateFriendshipViews gives the nickname
		// field focus.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (nicknameInput != null) {
			imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
		}
		super.finish();
	}

	/**
	 * Three states: an active friendship shows the block action and a focused nickname field; a
	 * cancelled one shows only the reactivate action; no friendship hides all three. Each
	 * setVisibility is skipped when the view already has the target state.
	 */
	protected void updateFriendshipViews() {

		if (user.getFriendship() != null) {

			if (!user.getFriendship().getCancelled()) {

				if (blockLayout.getVisibility() != View.VISIBLE) {
					blockLayout.setVisibility(View.VISIBLE);
				}
				if (unblockLayout.getVisibility() != View.GONE) {
					unblockLayout.setVisibility(View.GONE);
				}
				if (nicknameInput.getVisibility() != View.VISIBLE) {
					nicknameInput.setVisibility(View.VISIBLE);
				}
				nicknameInput.requestFocus();
			} else {

				if (blockLayout.getVisibility() != View.GONE) {
					blockLayout.setVisibility(View.GONE);
				}
				if (unblockLayout.getVisibility() != View.VISIBLE) {
					unblockLayout.setVisibility(View.VISIBLE);
				}
				if (nicknameInput.getVisibility() != View.GONE) {
					nicknameInput.setVisibility(View.GONE);
				}
			}

		} else {
			if (blockLayout.getVisibility() != View.GONE) {
				blockLayout.setVisibility(View.GONE);
			}
			if (unblockLayout.getVisibility() != View.GONE) {
				unblockLayout.setVisibility(View.GONE);
			}
			if (nicknameInput.getVisibility() != View.GONE) {
				nicknameInput.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		// Saves only for an active friendship, which is the only state in which the nickname field
		// is visible.
		if (user != null && user.getFriendship() != null && !user.getFriendship().getCancelled()) {
			saveNickname(nicknameInput.getText().toString());
		}
		super.onPause();
	}

	protected void saveNickname(String nickname) {
		// Sends only when the text differs from savedNickname and is either non-blank or clears a
		// non-empty saved value. Example: saved null and input "" sends nothing; saved "Bo" and
		// input "" sends the empty nickname.
		if (!nickname.equals(savedNickname)
				&& (!nickname.trim().equals("") || (savedNickname != null && !"".equals(savedNickname)))) {
			final IFriendship friendship = user.getFriendship();
			final String s = nickname;

			final JsonTask<EmptyResult> task = new JsonTask<EmptyResult>(
					new TypeReference<EmptyResult>() {
					}, "toy/33/friend/setNickname", null, false);
			try {
				AuthedJSONObject req = new AuthedJSONObject();
				req.put("friendUid", user.getUserID());
				req.put("nickname", nickname);
				task.startWithJson(new ErrorHandlingListener<EmptyResult>() {
					@Override
					@SuppressWarnings("synthetic-access")
					public boolean success(NetworkingResult<EmptyResult> response) {
						// On success the friendship and database get the new nickname, and
						// savedNickname is updated so the next pause does not resend it.
						friendship.setNickname(s);
						GreenDBUtil.getInstance().updateDomain(friendship);
						savedNickname = s;
						return super.success(response);
					}
				}, req);
				// Blocks the caller, here onPause, for at most 1000 ms. A timeout or failure is
				// only logged and savedNickname stays unchanged, so a later pause sends the
				// nickname again.
				task.get(1000, TimeUnit.MILLISECONDS);
			} catch (final Exception e) {
				log.warn("logout: ex: " + e.getMessage(), log.debugOn ? e : null);
			}
		}

	}

	/** Called when user requests to cancel a friendship-request */
	public void onBlockFriendshipRequest(View view) {
		setFriendshipCancelled(true);
	}

	public void onUnblockFriendshipRequest(View view) {
		setFriendshipCancelled(false);
	}

	/**
	 * Posts the friend's uid to the cancel or reactivate endpoint. Only a successful response
	 * flips the local cancelled flag, persists it and redraws the controls; unlike saveNickname,
	 * nothing waits for the result here.
	 */
	protected void setFriendshipCancelled(final boolean cancelled) {
		final IFriendship friendship = user.getFriendship();
		final boolean c = cancelled;

		final String endPoint = cancelled ? "toy/33/friend/cancelFriendship" : "toy/33/friend/reactivateFriendship";
		JsonTask<EmptyResult> task = new JsonTask<EmptyResult>(new TypeReference<EmptyResult>() {
		}, endPoint, null, true);

		try {
			AuthedJSONObject req = new AuthedJSONObject();
			req.put("friendUid", user.getUserID());
			task.startWithJson(new ErrorHandlingListener<EmptyResult>() {
				@Override
				public boolean success(NetworkingResult<EmptyResult> response) {
					friendship.setCancelled(c);
					GreenDBUtil.getInstance().updateDomain(friendship);
					updateFriendshipViews();
					return super.success(response);
				}

				@Override
				public boolean error(RequestDescriptor<EmptyResult> request, String statusString,
						NetworkingResult<EmptyResult> original) {
					log.error("Error trying to block Contact/Friendship");
					return super.error(request, statusString, original);
				}
			}, req);
		} catch (final Exception e) {
			log.warn("logout: ex: " + e.getMessage(), log.debugOn ? e : null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inf = getSupportMenuInflater();
		inf.inflate(R.menu.menu_user, menu);

		// The first item of menu_user is hidden and disabled when this user has no unread
		// thoughts.
		if (ThoughtService.getInstance().getUnreadCount(user) == 0) {
			menu.getItem(0).setVisible(false);
			menu.getItem(0).setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case R.id.openTimeline:
			final Intent timelineIntent = new Intent(this, TimeLineActivity.class);
			timelineIntent.putExtra("USER_PARCELABLE", SyncManager.getInstance().toParcelable(user));
			startActivity(timelineIntent);
			result = true;
			break;
		case R.id.createThought:
			final Intent createIntent = new Intent(this, CreateThoughtActivity.class);
			createIntent.putExtra("USER_PARCELABLE", SyncManager.getInstance().toParcelable(user));
			startActivity(createIntent);
			// Unlike the timeline branch, this one closes the profile, so Back from the new screen
			// does not return here; finishing also passes through onPause and its nickname save.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

}
