/*
 * Lets the search action expand, and when it collapses calls filterThoughts with an empty string
 * so the subclass can undo its filter.
 */
package unnamed;

import com.actionbarsherlock.view.MenuItem;

class SearchCollapseListener implements
MenuItem.OnActionExpandListener {
private final BaseThoughtListActivity activity;

    SearchCollapseListener(BaseThoughtListActivity thoughtListActivity) {
	activity = thoughtListActivity;
}

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
	return true;
}

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
	activity.filterThoughts("");
	return true;
}
}
