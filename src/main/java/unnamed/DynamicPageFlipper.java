package unnamed;

import android.view.View;

/**
 * A flip view whose pages are built from several adapter entries each, so page positions and
 * adapter indices differ.
 */
public interface DynamicPageFlipper {

	/**
	 * The page view for the page position.
	 */
	View getPageView(int position, int index);

	/**
	 * Flips to the page that shows the adapter entry.
	 */
	void flipToAdapterIndex(int adapterIndex);
}
