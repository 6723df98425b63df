/*
 * Applies each frame of a row's height-collapse animation. The animated integer becomes the row's
 * layout height, and the same layout params object is set back on the view so the new height takes
 * effect. performDismiss attaches one instance per collapse.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class DismissHeightUpdateListener
    implements ValueAnimator.AnimatorUpdateListener
{

    @Override
    public void onAnimationUpdate( ValueAnimator valueanimator)
    {
        layoutParams.height = ((Integer) valueanimator.getAnimatedValue()).intValue();
        view.setLayoutParams(layoutParams);
    }

    final SwipeDismissTouchListener touchListener;
    private final ViewGroup.LayoutParams layoutParams;
    private final View view;

    DismissHeightUpdateListener( SwipeDismissTouchListener swipedismisstouchlistener, ViewGroup.LayoutParams layoutparams, View view1)
    {
        super();
        touchListener = swipedismisstouchlistener;
        layoutParams = layoutparams;
        view = view1;
    }
}
