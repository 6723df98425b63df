package unnamed;

/**
 * Animator listener with empty callbacks; override the ones needed.
 */
public abstract class AnimatorAdapter extends AnimatorListenerAdapter2 {
}
