/*
 * When a row's slide-out animation ends, hands that row and its position to performDismiss, which
 * collapses the row's height. The view and position are captured at construction, because the
 * touch listener clears its own fields right after starting the animation.
 */
package unnamed;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SwipeOutEndListener extends AnimatorListenerAdapter
{

    @Override
    public void onAnimationEnd( Animator animator)
    {
        touchListener.performDismiss(view, position);
    }

    final SwipeDismissTouchListener touchListener;
    private final View view;
    private final int position;

    SwipeOutEndListener( SwipeDismissTouchListener swipedismisstouchlistener, View view1, int i)
    {
        super();
        touchListener = swipedismisstouchlistener;
        
        view = view1;
        position = i;
    }
}
