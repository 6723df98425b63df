/*
 * Layout that holds an optional enter and an optional exit ObjectAnimator, both set from outside,
 * and plays them on request. A start call does nothing while the view is not VISIBLE, while that
 * animator is unset, or while it is already started, so repeated calls never restart a running
 * animation. The listener setters attach to whichever animator is set at that moment, so the
 * animator must be assigned first.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AnimatedView extends RelativeLayout {
    protected ObjectAnimator enterAnim = null;
    protected ObjectAnimator exitAnim = null;

    public AnimatedView(Context context) {
        super(context);
    }

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObjectAnimator getEnterAnim() {
        return enterAnim;
    }

    public void setEnterAnim(ObjectAnimator enterAnim) {
        this.enterAnim = enterAnim;
    }

    public ObjectAnimator getExitAnim() {
        return exitAnim;
    }

    public void setExitAnim(ObjectAnimator exitAnim) {
        this.exitAnim = exitAnim;
    }

    public void startEnterAnim() {
        if (getVisibility() == VISIBLE && enterAnim != null && !enterAnim.isStarted())
            enterAnim.start();
    }

    public void startExitAnim() {
        if (getVisibility() == VISIBLE && exitAnim != null && !exitAnim.isStarted())
            exitAnim.start();
    }

    /**
     * Adds rather than replaces, so calling it twice leaves both listeners attached. With no enter
     * animator set, the listener is dropped.
     */
    public void setEnterAnimListener(AnimatorListener listener) {
        if (enterAnim != null)
            enterAnim.addListener(listener);
    }

    public void setExitAnimListener(AnimatorListener listener) {
        if (exitAnim != null)
            exitAnim.addListener(listener);
    }

    /**
     * Moves the view by translation and leaves its layout position alone. With these setters an
     * ObjectAnimator can target "positionX" or "positionY" by name.
     */
    public void setPositionY(float v) {
        ViewHelper.setTranslationY(this, v);
    }

    public void setPositionX(float v) {
        ViewHelper.setTranslationX(this, v);
    }
}
