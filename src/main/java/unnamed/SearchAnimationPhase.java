/*
 * Phases of the search animation, exposed by a pager through a bound property.
 */
package unnamed;

public enum SearchAnimationPhase {
   NONE,

   OUT,

   OUT_DONE,

   IN;
}
