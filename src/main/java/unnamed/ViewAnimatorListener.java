package unnamed;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Per-view listener for SearchAnimator's y animations. An in view is made visible when its
 * animation starts, and an out view is set GONE when its animation ends. Out views therefore
 * vanish only after sliding off, and in views show as they slide in. The stored target y is used
 * only in debug logs.
 */
class ViewAnimatorListener extends AnimatorAdapter {
	final SearchAnimator owner;
	private final boolean out;
	private final float newY;
	private final View v;

	ViewAnimatorListener(SearchAnimator owner, boolean out, float newY, View v) {
		this.owner = owner;
		this.out = out;
		this.newY = newY;
		this.v = v;
	}

	@Override
	public void onAnimationStart(Animator anim) {
		if (owner.activity.log.debugOn)
		{
			owner.activity.log.debug((out ? "OUT" : "IN") + "createAnimators$onAnimationStart" + ": newY: " + newY
					+ " ViewHelper.getY(" + v + "): " + ViewHelper.getY(v));
		}
		// In views become visible at start, even if createAnimators already showed them.
		if (!out)
		{
			v.setVisibility(View.VISIBLE);
			if (owner.activity.log.debugOn)
			{
				owner.activity.log.debug((out ? "OUT" : "IN") + "createAnimators$onAnimationStart2" + ": newY: "
						+ newY + " ViewHelper.getY(" + v + "): " + ViewHelper.getY(v));
			}
		}
	}

	@Override
	public void onAnimationEnd(Animator anim) {
		if (owner.activity.log.debugOn)
		{
			owner.activity.log.debug((out ? "OUT" : "IN") + "createAnimators$onAnimationEnd" + ": newY: " + newY
					+ " ViewHelper.getY(" + v + "): " + ViewHelper.getY(v));
		}
		// Out views are hidden only after reaching their off-screen target.
		if (out)
		{
			v.setVisibility(View.GONE);
			if (owner.activity.log.debugOn)
			{
				owner.activity.log.debug((out ? "OUT" : "IN") + "createAnimators$onAnimationEnd2" + ": newY: " + newY
						+ " ViewHelper.getY(" + v + "): " + ViewHelper.getY(v));
			}
		}
	}
}
