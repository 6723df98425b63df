/*
 * Pairs a swiped row view with its list position until its collapse finishes; comparison puts
 * higher positions first.
 */
package unnamed;

import android.view.View;

class PendingDismissal
    implements Comparable
{

    // sorts by descending position
    public int comparePosition( PendingDismissal pendingdismissal)
    {
        // For example, a row at position 2 compared with one at 5 returns 3, so 5 sorts first.
        return pendingdismissal.position - position;
    }

    @Override
    public int compareTo(Object other)
    {
        return comparePosition((PendingDismissal)other);
    }

    public int position;
    final SwipeDismissTouchListener touchListener;
    public View view;

    public PendingDismissal( SwipeDismissTouchListener swipedismisstouchlistener, int i,  View view1)
    {
        super();
        touchListener = swipedismisstouchlistener ;
        position = i;
        view = view1;
    }
}
