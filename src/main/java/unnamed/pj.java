package unnamed;

import android.view.View;

/**
 * One page slot of a FlipView (previous, current, next): the page view, its position, its adapter
 * index and whether it is filled.
 */
public class pj {

	/** the page view */
	public View a;

	/** page position */
	public int b;

	/** adapter index */
	public int c;

	/** true while the slot holds a valid page */
	public boolean d;
}
