package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import de.velmevel.toy.ui.layout.DiaryEntryLayout;

/**
 * Holds and recycles views, which can be bound to diary entries.
 */
public class ViewRecycler {

   /**
    * Keyed by int; putting an existing key replaces the view stored under it.
    */
   private final SparseArray<View> views;
   final DiaryEntryLayout diaryEntryLayout;

   /**
    * Creates a new {@link ViewRecycler}.
    * @param diaryEntryLayout
    *           The layout, of which the views shall be recycled.
    */
   public ViewRecycler(final DiaryEntryLayout diaryEntryLayout) {
      super();
      this.diaryEntryLayout = diaryEntryLayout;
      this.views = new SparseArray<View>();
   }

   /**
    * Returns the count of currently stored views.
    * @return The count of currently stored views.
    */
   public int size() {
      return views.size();
   }

   /**
    * Adds a view to this {@link ViewRecycler}.
    * @param key
    *           The key of the view.
    * @param view
    *           The view to be recycled.
    */
   public void put(final int key, final View view) {
      views.put(key, view);
   }

   /**
    * Returns the view referenced by the given key.
    * @param key
    *           The view with this key will be returned. Note that if there is nothing stored with this
    *           key, a null reference will be returned.
    * @return The view stored with the given key or null, if there is nothing stored with this key.
    */
   public View get(final int key) {
      return views.get(key);
   }

   /**
    * Returns the key for one of the stored views.
    * @param index
    *           The index of the stored view.
    * @return The key, which is stored at the given index.
    */
   public int keyAt(final int index) {
      return views.keyAt(index);
   }

   /**
    * Recycles all stored views.
    */
   public void recycleAll() {
      // Each non-null view is detached from the layout before the map is emptied.
      final SparseArray<View> currentViews = views;
      final int viewCount = currentViews.size();
      for (int i = 0; i < viewCount; i++) {
         final View view = currentViews.valueAt(i);
         if ((view != null)) {
            DiaryEntryLayout.detachView(diaryEntryLayout, view, true);
         }
      }
      // Afterwards size() is 0 and get returns null for every key.
      currentViews.clear();
   }

   // page scrap of the flip views, one bucket per view type

	private int viewTypeCount;
	private SparseArray<ScrapView> currentScrapViews;
	private SparseArray<ScrapView>[] scrapViews;

	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
		}
		// The same count keeps the existing scrap. Any other count drops all scrap and builds
		// empty buckets.
		if (currentScrapViews != null && viewTypeCount == scrapViews.length) {
			return;
		}

		SparseArray<ScrapView>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<ScrapView>();
		}
		this.viewTypeCount = viewTypeCount;
		// With a single view type, the first bucket is also used as currentScrapViews.
		currentScrapViews = scrapViews[0];
		this.scrapViews = scrapViews;
	}

	/**
	 * With one view type, viewType is ignored. Otherwise an out-of-range type returns null instead
	 * of throwing.
	 */
	public ScrapView getScrapView(int position, int viewType) {
		if (viewTypeCount == 1) {
			return retrieveFromScrap(currentScrapViews, position);
		} else if (viewType >= 0 && viewType < scrapViews.length) {
			return retrieveFromScrap(scrapViews[viewType], position);
		}
		return null;
	}

	@TargetApi(14)
	public void addScrapView(View scrap, int position, int viewType) {
		ScrapView holder = new ScrapView(scrap, true);
		if (viewTypeCount == 1) {
			currentScrapViews.put(position, holder);
		} else {
			// viewType must lie between 0 and viewTypeCount - 1 here.
			scrapViews[viewType].put(position, holder);
		}

		if (Build.VERSION.SDK_INT >= 14) {
			// setAccessibilityDelegate exists only from API 14, hence the version check.
			scrap.setAccessibilityDelegate(null);
		}
	}

	/**
	 * Prefers the view stored for this exact position. Otherwise it hands out the entry with the
	 * highest key and marks it as out of scrap. An empty bucket gives null.
	 */
	static ScrapView retrieveFromScrap(SparseArray<ScrapView> scrapViews, int position) {
		int size = scrapViews.size();
		if (size > 0) {
			// See if we still have a view for this position.
			ScrapView r = scrapViews.get(position, null);
			if (r != null) {
				scrapViews.remove(position);
				return r;
			}

			r = scrapViews.valueAt(size-1);
			scrapViews.removeAt(size-1);
			r.inScrap = false;
			return r;
		}
		return null;
	}

	/**
	 * Only resets the flags; the entries stay in the buckets. setViewTypeCount must have been
	 * called first.
	 */
	public void clearScrap() {
		for (SparseArray<ScrapView> scrap : scrapViews) {
			for (int i = 0; i < scrap.size(); i++) {
				scrap.valueAt(i).inScrap = false;
			}
		}
	}
}
