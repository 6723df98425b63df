/*
 * Base activity for screens that show thoughts in a ListView. It sizes thumbnails, installs an
 * image cache on start and clears it on stop, and on resume requests a refresh whose success makes
 * the subclass reload its content. The scroll position is saved in onStop as the first visible row
 * and restored in onResume. The contextView field links onCreateContextMenu to
 * onContextItemSelected, so saving an image or copying a link acts on the long-pressed view. The
 * options menu wires a search view to filterThoughts through the listener classes.
 */
package unnamed;

import de.velmevel.toy.R;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.velmevel.toy.activity.FullscreenImageActivity;
import de.velmevel.toy.activity.FullscreenYoutubeActivity;
import de.velmevel.toy.ui.view.BufferingButton;

public abstract class BaseThoughtListActivity extends
		NotificationActivity2 {

	/**
	 * Called by RefreshCallback after a successful refresh; subclasses rebuild their list here.
	 */
	protected abstract void reloadContent();

	/// List view used for display Thoughts
	protected ListView listView;

	/// if set, the saved scroll position is not restored
	protected boolean scrollRestoreDisabled = false;

	/**
	 * First visible row recorded in the last onStop; -1 means nothing is saved, and
	 * restoreScrollPosition ignores values of 0 or below.
	 */
	protected int savedFirstVisiblePosition = -1;

	/// the currently selected context view if one is selected
	protected View contextView = null;

	protected MenuItem searchMenuItem;

	/**
	 * Set in onCreateOptionsMenu and read by SearchQueryListener to hide the keyboard. It stays
	 * null when the menu has no search item or that item has no action view.
	 */
	protected SearchView searchView = null;

	protected boolean searchActive = false;

	/**
	 * Thumbnail edge in pixels for 100 density-independent pixels. A density of 1.5 gives (int)
	 * 150.0 = 150, and a density of 0.75 gives 75.
	 */
	public int imageSize;

	@Override
	public void onCreate(Bundle inInstance) {
		super.onCreate(inInstance);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float scale = metrics.density;
		imageSize = (int) (100 * scale);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Installed on every start because onStop clears the cache, so an activity coming back
		// from the background gets a new one.
		ImageLoadTask2.setCache(ImageLoadTask2.createDefaultCache());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback calls reloadContent only when the refresh succeeds. The scroll restore
		// below runs right away and does not wait for that reload.
		AbstractRefreshable
				.getInstance()
				.tryRefresh(false,
						new RefreshCallback(this));
		restoreScrollPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Cancels pending music searches and frees cached images while the activity is stopped,
		// then records the scroll position for the next onResume.
		MusicSearchService.getInstance().cancel();
		ImageLoadTask2.clearCache();
		saveScrollPosition();
		super.onStop();
	}

	/**
	 * Click handler that expects the button's tag to hold the image as a String. A null tag does
	 * nothing, and a tag of any other type throws ClassCastException.
	 */
	public void onFullscreenRequest(View fullscreenIntentButton) {
		if (fullscreenIntentButton.getTag() != null) {
			if (log.debugEnabled) {
				log.debug("onFullscreenRequest: enter");
			}
			Intent fullscreenIntent = new Intent(this,
					FullscreenImageActivity.class);
			fullscreenIntent.putExtra("IMAGE",
					(String) fullscreenIntentButton.getTag());
			startActivity(fullscreenIntent);
		}
	}

	/**
	 * Opens the YouTube video named by the view's String tag. Before Honeycomb it sends a VIEW
	 * intent, carrying the URI from YoutubeService, to the system. Otherwise it opens
	 * FullscreenYoutubeActivity with the URL. A null tag is only logged.
	 */
	public void onRequestViewYoutube(View fullscreenIntentButton) {
		if (fullscreenIntentButton.getTag() != null) {
			if (BitmapUtils.isPreHoneycomb()) {
				String youtubeUrl = (String)fullscreenIntentButton.getTag();
				Uri uri = YoutubeService.getInstance().getVideoUri(youtubeUrl);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			} else {
				Intent fullscreenIntent = new Intent(this,
						FullscreenYoutubeActivity.class);
				fullscreenIntent.putExtra("YOUTUBE_URL",
						(String) fullscreenIntentButton.getTag());
				startActivity(fullscreenIntent);
			}
		} else {
			if(log.debugEnabled) {
				log.debug("onRequestViewYoutube " + fullscreenIntentButton.getTag());
			}
		}
	}


	/**
	 * Remembers the long-pressed view so onContextItemSelected can read it, and adds one item
	 * whose id selects the action: 0 saves an image, 1 copies a WebView URL, 2 copies a
	 * BufferingButton track URL. Other views get no item, and super is not called for them.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		contextView = v;
		if (v instanceof ImageView) {
			menu.add(0, 0, 0, getResources().getString(R.string.img_save));
		} else if (v instanceof BufferingButton) {
			menu.add(0, 2, 0, getResources().getString(R.string.copy_link));
		} else if (v instanceof WebView) {
			menu.add(0, 1, 0, getResources().getString(R.string.copy_link));
		} else {
			return;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		// Only one of the two clipboard managers is fetched, matching the platform check repeated
		// in each copy case below; the other stays null.
		ClipboardManager clipMgr = null;
		android.content.ClipboardManager clipMan = null;
		if (BitmapUtils.isPreHoneycomb()) {
			clipMgr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		} else {
			clipMan = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		switch (item.getItemId()) {
		case 0:
			// The casts in each case rely on contextView being the view type stored for this item
			// id in onCreateContextMenu.
			Bitmap img = ((ImageView) contextView).getDrawingCache();
			MediaStore.Images.Media.insertImage(getContentResolver(), img,
					getResources().getString(R.string.img_insert_imgTitle),
					getResources().getString(R.string.img_insert_imgDescr));
			break;
		case 1: // youtube url copy
			String url = ((WebView) contextView).getUrl();
			if (BitmapUtils.isPreHoneycomb()) {
				clipMgr.setText(url);
			} else {
				android.content.ClipData clip = ClipData.newPlainText(
						"Youtube", url);
				clipMan.setPrimaryClip(clip);
			}
			break;
		case 2: // track url copy
			url = ((BufferingButton) contextView).getTrackViewUrl();
			if (BitmapUtils.isPreHoneycomb()) {
				clipMgr.setText(url);
			} else {
				android.content.ClipData clip = ClipData.newPlainText(
						"Itunes", url);
				clipMan.setPrimaryClip(clip);
			}
			break;

		default:
			break;
		}
		// Cleared after each selection, and again in onContextMenuClosed, so no old view is kept.
		contextView = null;
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		contextView = null;
		super.onContextMenuClosed(menu);
	}


	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Search is wired only if the menu already holds R.id.menu_search with a SearchView action
		// view when this runs. Otherwise the menu still shows, but searching does nothing.
		searchMenuItem = menu.findItem(R.id.menu_search);
		if (searchMenuItem!=null){
			searchView = (SearchView) searchMenuItem.getActionView();
			if(searchView!=null) {
				searchView.setIconifiedByDefault(true);
				searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));
				searchView.setOnQueryTextListener(new SearchQueryListener(this));
			}
		}

		return true;
	}

	/**
	 * filters the thoughts using a given search string. If an empty query or {@code null} is passed you should reverse the search
	 * @param query the search string
	 */
	protected abstract void filterThoughts(String query);

	/**
	 * handles saving the scroll position to {@linkplain #savedFirstVisiblePosition}
	 */
	protected void saveScrollPosition() {
		// With no list view the previous value is kept. Only the row index is stored, not the
		// pixel offset within that row.
		if (listView != null) {
				// Stores the first visible item position.
				savedFirstVisiblePosition = listView.getFirstVisiblePosition();

		}

	}
	/**
	 * handles restoring the scroll position from {@linkplain #savedFirstVisiblePosition}
	 */
	@SuppressLint("NewApi")
	protected void restoreScrollPosition() {
		if(listView != null) {
			// Restore only runs on API 14 and above; older platforms never restore the position.
			if (BitmapUtils.hasIceCreamSandwich()) {
				// Skips when already at that position, when nothing was saved (-1 or 0), or when
				// restore is disabled.
				if (savedFirstVisiblePosition!=listView.getFirstVisiblePosition() && savedFirstVisiblePosition > 0 && !scrollRestoreDisabled) {
					// setSelection puts the saved row at the top of the list. For example, a saved
					// 12 with the list at row 0 jumps to row 12.
					listView.setSelection(savedFirstVisiblePosition);
				}
			}
		}
	}
}
