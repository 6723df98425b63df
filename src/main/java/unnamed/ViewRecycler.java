package unnamed;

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

}
