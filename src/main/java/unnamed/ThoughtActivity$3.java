package unnamed;

import android.database.DataSetObserver;

/**
 * Scrolls to the newest entry after each adapter change, but only while scrollRestoreDisabled is
 * true.
 */
class ThoughtActivity$3 extends DataSetObserver {
    final ThoughtActivity activity;

    ThoughtActivity$3(ThoughtActivity thoughtActivity) {
        super();
        activity = thoughtActivity;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Nothing happens when the list is empty or has no adapter.
        if (activity.scrollRestoreDisabled && activity.listView.getAdapter() != null &&
activity.listView.getAdapter().getCount() != 0) {
            // autoscroll to last visible comment
            // add a small delay as the view may not be ready when this method is called
            activity.listView.postDelayed(new ThoughtActivity$3$1(this), 200L);
        }
    }
}
