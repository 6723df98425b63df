/*
 * Runs when a row's height-collapse animation ends. Once every pending collapse has finished, it
 * reports all collapsed positions to the dismiss callback in one call. It then restores each
 * collapsed row view's alpha, translation and height, so the views return to their unswiped look.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.util.Collections;

class DismissAnimationEndListener extends AnimatorListenerAdapter
{

    @Override
    public void onAnimationEnd( Animator animator)
    {
        touchListener.pendingAnimationCount = touchListener.pendingAnimationCount - 1;

        // Only the last animation to finish acts, so rows swiped in quick succession are reported
        // together. For example, with two collapses running, the count drops to 1 when the first
        // ends and to 0 when the second ends.
        if(touchListener.pendingAnimationCount == 0)
        {
            Collections.sort(touchListener.pendingDismissals);
            int pos[] = new int[touchListener.pendingDismissals.size()];
            // After the descending sort, the array keeps the list's order; for example, pending
            // positions 3, 7 and 5 give [7, 5, 3].
            for(int i = touchListener.pendingDismissals.size() - 1; i >= 0; i--)
                pos[i] = ((PendingDismissal)touchListener.pendingDismissals.get(i)).position;

            touchListener.callback.onDismiss(touchListener.listView, pos);
            view.setVisibility(View.GONE);
            for(final PendingDismissal pendingDismissal : touchListener.pendingDismissals)
            {
                ViewHelper.setAlpha(pendingDismissal.view, 1.0F);
                ViewHelper.setTranslationX(pendingDismissal.view, 0.0F);
                ViewGroup.LayoutParams layoutParams = pendingDismissal.view.getLayoutParams();
                // Every pending view gets the height captured for this listener's own view when
                // its collapse began.
                layoutParams.height = height;
                pendingDismissal.view.setLayoutParams(layoutParams);
            }

            touchListener.pendingDismissals.clear();
        }
    }

    final SwipeDismissTouchListener touchListener;
    private final View view;
    private final int height;

    DismissAnimationEndListener( SwipeDismissTouchListener swipedismisstouchlistener, View view1, int i)
    {
        super();
        touchListener = swipedismisstouchlistener;
        view = view1;
        height = i;
    }
}
