/*
 * Plain mutable record of a page's view, position, view type and recycled flag.
 */
package unnamed;

import android.view.View;

public class PageSlot {
	public View view;
	public int position;
	public int viewType;
	public boolean recycled;
}
