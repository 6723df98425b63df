/*
 * Pauses swipe-to-dismiss while the list reports scroll state value 1 and re-enables it for every
 * other state, so a scrolling drag is not taken as a swipe.
 */
package unnamed;

import android.widget.AbsListView;

class ScrollStateListener
    implements AbsListView.OnScrollListener
{

    @Override
    public void onScrollStateChanged( AbsListView abslistview, int i)
    {
        if(i == 1)
            touchListener.setEnabled(false);
        else
            touchListener.setEnabled(true);
    }

    @Override
    public void onScroll( AbsListView abslistview, int i, int j, int k)
    {
    }

    final SwipeDismissTouchListener touchListener;

    ScrollStateListener( SwipeDismissTouchListener swipedismisstouchlistener)
    {
        touchListener = swipedismisstouchlistener;
    }

}
