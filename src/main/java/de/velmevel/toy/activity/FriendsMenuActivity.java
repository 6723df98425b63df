/*
 * Lets the user pick one or more users from a searchable contact list and returns the picks as a
 * parcelable array. Users passed in under "USER_PARCELABLE_ARRAY" start out selected, and each tap
 * on a row toggles that user. If "EXTRA_RETURN_RESULT_AFTER_CLICK_USER" is true, its default, the
 * first tap returns the selection at once. Otherwise the OK menu item returns it, and
 * "EXTRA_OK_BTN_TITLE" can relabel that item. The search view feeds its text to the list as a
 * filter, and the list adapter is paused and resumed with the activity.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnCloseListener;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.ui.view.AllUsersListView;

import java.util.List;

import unnamed.CommonUtils;
import unnamed.ContactSectionsAdapter;
import unnamed.ExtendedList;
import unnamed.LifecycleState;
import unnamed.NotificationActivity2;
import unnamed.RecipientChecker;
import unnamed.SyncManager;

public class FriendsMenuActivity extends NotificationActivity2 implements
		OnItemClickListener, RecipientChecker {

	AllUsersListView listView;
	protected ContactSectionsAdapter adapter;

	/**
	 * Filled in onCreate only when the activity has an intent, either from the passed parcelables
	 * or as an empty list. isRecipient and onItemClick read it.
	 */
	private List<IUser> selectedUsers = null;

	private String okButtonTitle;

	SearchView searchView = null;
	/**
	 * Last text typed in the search view; it is reapplied when the search view is opened again.
	 */
	String query = "";

	private long startTimestamp = Long.MAX_VALUE;
	private long minSelectionCount = 1;
	
	/**
	 * When true, a single tap ends the activity with the result.
	 */
	private boolean returnResultAfterClick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list setup below only runs when the layout was set successfully.
		if (setContentViewFinishOnError(R.layout.activity_friends_menu)) {
			listView = (AllUsersListView) findViewById(R.id.gridview);
			listView.setChangeSortFriendsByInteractionCountBySectionClick(true);
			listView.setDivider(getResources().getDrawable(
					R.drawable.dark_grey_ui));
			listView.setDividerHeight(2);
			listView.setChangeSortFriendsByInteractionCountBySectionClick(true);
			listView.setQuery(query);
			listView.refresh();
			adapter = listView.getAllUsersListAdapter();
			final Intent intent = getIntent();
			if (intent != null) {
				returnResultAfterClick = intent.getBooleanExtra(
						"EXTRA_RETURN_RESULT_AFTER_CLICK_USER", returnResultAfterClick);
				okButtonTitle = intent
						.getStringExtra("EXTRA_OK_BTN_TITLE");
				final Parcelable[] parcels = intent
						.getParcelableArrayExtra("USER_PARCELABLE_ARRAY");
				if (parcels != null) {
					// Both branches set the same title; only the starting selection differs.
					selectedUsers = SyncManager.getInstance().fromParcelables(
							parcels);
					setTitle(getText(R.string.str_chooseOneOrMore));
				} else {
					selectedUsers = new ExtendedList<IUser>();
					setTitle(getText(R.string.str_chooseOneOrMore));
				}

			}

		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	public boolean isRecipient(IUser user) {
		// Lets the adapter ask whether a row's user is currently selected.
		return selectedUsers.contains(user);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	@Override
	public void onStart() {
		// The state is read before calling super, so the test uses the value held on entry. The
		// adapter is only resumed when coming back from a restart.
		boolean e = state == LifecycleState.RESTART;
		super.onStart();
		if (e) {
			if (adapter != null) {
				adapter.resume();
			}
		}
	}

	@Override
	public void onResume() {
		// Same pattern as onStart: the adapter resumes only if the activity was paused.
		final boolean e = state == LifecycleState.PAUSE;
		super.onResume();
		if (e) {
			if (adapter != null) {
				adapter.resume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.pause();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (log.debugEnabled) {
			log.debug("onItemClick: " + parent + " position: " + position + " id: " + id);
		}
		if (parent == listView) {
			IUser user = adapter.getUser(position);
			// Toggles membership. Tapping a selected user removes them, and tapping an unselected
			// one adds them.
			if (selectedUsers.contains(user)) {
				selectedUsers.remove(user);
			} else {
				selectedUsers.add(user);
			}
			// Redraws the rows so the change in selection shows.
			adapter.notifyDataSetChanged();
			if (returnResultAfterClick == true) {
				Intent intent = new Intent();
				// Uses the same extra key as the input, so a caller can pass the result back in
				// later to restore the selection.
				intent.putExtra("USER_PARCELABLE_ARRAY",
						SyncManager.getInstance().toParcelables(selectedUsers));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean ret;
		switch (item.getItemId()) {
		case R.id.btnOk:
			Intent intent = new Intent();
			intent.putExtra("USER_PARCELABLE_ARRAY",
					SyncManager.getInstance().toParcelables(selectedUsers));	
			setResult(RESULT_OK, intent);
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.friends_menu, menu);
		// An empty or missing title keeps the menu's own label for the OK item.
		if (!CommonUtils.isEmpty(okButtonTitle)) {
			final MenuItem item = menu.findItem(R.id.btnOk);
			item.setTitle(okButtonTitle);
			item.setTitleCondensed(okButtonTitle);
		}
		final MenuItem item = menu.findItem(R.id.menuSearch);
		final View actionView = item.getActionView();

		searchView = (SearchView) actionView;

		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getResources().getString(R.string.str_search));

		searchView.setOnSearchClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Reopening the search reapplies the last stored query to the refreshed list.
				listView.refresh();
				listView.setQuery(query);
			}

		});
		searchView.setOnCloseListener(new OnCloseListener() {
			public boolean onClose() {
				// Collapses the view and hides the keyboard itself; returning true tells the
				// SearchView the close was handled.
				searchView.onActionViewCollapsed();
				final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(),
						0);
				return true;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				// A null text is treated as an empty query, which clears the filter.
				if (newText == null) {
					newText = "";
				}
				if (log.debugEnabled) {
					log.debug("onQueryTextChange: newText: " + newText);
				}
				listView.setQuery(newText);
				query = newText;
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			public boolean onQueryTextSubmit(String query) {
				if (log.debugEnabled) {
					log.debug("onQueryTextSubmit: query: " + query);
				}
				// Unlike onQueryTextChange, this does not store the text in the query field.
				listView.setQuery(query);
				final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(),
						0);
				return true;
			}
		});

		return true;
	}

}
