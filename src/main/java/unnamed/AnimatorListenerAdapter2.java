package unnamed;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; override the ones needed.
 */
public abstract class AnimatorListenerAdapter2 extends AnimatorListenerAdapter {
}
