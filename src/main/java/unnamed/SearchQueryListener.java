/*
 * Passes search text to filterThoughts on every change and on submit. On submit it also hides the
 * soft keyboard, using the window token of the activity's search view.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
private final BaseThoughtListActivity activity;

	SearchQueryListener(BaseThoughtListActivity thoughtListActivity) {
	activity = thoughtListActivity;
}
@Override
public boolean onQueryTextSubmit(String query) {
	if(activity.log.debugEnabled) {activity.log.debug("onQueryTextSubmit: query: "+query);}
	activity.filterThoughts(query);
	InputMethodManager imm = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
	// searchView is set here, because onCreateOptionsMenu registers this listener only on a
	// non-null search view.
	imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
	return true;
}
@Override
public boolean onQueryTextChange(String newText) {
	// Null text becomes an empty string, which filterThoughts treats as reversing the search.
	if (newText==null) {
		newText = "";
	}
	if(activity.log.debugEnabled) {activity.log.debug("onQueryTextChange: newText: "+newText);}
	activity.filterThoughts(newText);
	return false;	
}
}
