package unnamed;

import se.emilsjolander.flipview.FlipView;

/**
 * Callback for when a FlipView settles on a page. It receives the page position and the page id.
 */
public interface OnPageFlippedListener {
	/**
	 * @param position index of the page on which the user has left the flip view on
	 */
	public void onFlippedToPage(FlipView v, int position, long id);
}
