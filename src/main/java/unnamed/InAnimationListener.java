/*
 * Forwards every in-animation event to the SearchAnimator's inListener. After forwarding the end
 * event it sets the activity's search phase to NONE. Each call dereferences inListener, so this
 * listener is attached only when inListener is set.
 */
package unnamed;

import com.nineoldandroids.animation.Animator;

class InAnimationListener implements Animator.AnimatorListener {
	final SearchAnimator owner;

	InAnimationListener(SearchAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.inListener.onAnimationEnd(animation);
		owner.activity.setSearchAnimationPhase(SearchAnimationPhase.NONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		owner.inListener.onAnimationCancel(animation);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		owner.inListener.onAnimationRepeat(animation);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		owner.inListener.onAnimationStart(animation);

	}
}
