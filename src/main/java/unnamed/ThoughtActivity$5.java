package unnamed;

import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.widget.SearchView;

class ThoughtActivity$5 implements SearchView.OnQueryTextListener {
    final ThoughtActivity activity;

    ThoughtActivity$5(ThoughtActivity thoughtActivity) {
        activity = thoughtActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (activity.log.debugEnabled) activity.log.debug("onQueryTextSubmit: query: " + query);
        // Submitting runs the same filter as typing, then hides the keyboard.
        activity.filterThoughts(query);

        InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A cleared search arrives as empty text, which loadComments treats as no filter.
        if (newText == null) newText = "";
        if (activity.log.debugEnabled) activity.log.debug("onQueryTextChange: newText: " + newText);
        activity.filterThoughts(newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
