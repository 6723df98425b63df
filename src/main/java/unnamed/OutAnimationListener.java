/*
 * Forwards each out-animation event to the SearchAnimator's outListener when one is set, and
 * chains the in phase onto the end of the out set.
 */
package unnamed;

import com.nineoldandroids.animation.Animator;

class OutAnimationListener implements Animator.AnimatorListener {
	final SearchAnimator owner;

	OutAnimationListener(SearchAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (owner.outListener != null)
		{
			owner.outListener.onAnimationEnd(animation);
		}
		// Runs even without an outListener, so the in phase follows every out set that reaches its
		// end.
		owner.playInAnimation();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		if (owner.outListener != null)
		{
			owner.outListener.onAnimationCancel(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		if (owner.outListener != null)
		{
			owner.outListener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (owner.outListener != null)
		{
			owner.outListener.onAnimationStart(animation);
		}

	}
}
