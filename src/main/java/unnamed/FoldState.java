/*
 * Two-state enum for a view shown folded or unfolded.
 */
package unnamed;

 public enum FoldState {

   ViewStateFolded,

   ViewStateUnFolded;
}
