/*
 * Page navigation contract for moving between pages, checking for neighbouring pages, refreshing a
 * page's view and exposing the search animation phase.
 */
package unnamed;

import android.view.View;

public interface Pager  {

    void goToNextPage();

    void goToPrevPage();

    void goToFirstPage();

    boolean hasPrevPage();

    boolean hasNextPage();

    void updateViewForCurrentPage(int pageIndex, View pageView);

    BoundProperty<SearchAnimationPhase> getSearchAnimationPhase();
}
