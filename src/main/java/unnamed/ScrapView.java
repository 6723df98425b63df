/*
 * Pairs a view with a flag telling whether it currently sits in scrap.
 */
package unnamed;

import android.view.View;

public class ScrapView {
	public View view;
	public boolean inScrap;

	public ScrapView(View view, boolean inScrap) {
		this.view = view;
		this.inScrap = inScrap;
	}
}
