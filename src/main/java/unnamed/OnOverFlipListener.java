package unnamed;

import se.emilsjolander.flipview.FlipView;

/**
 * Notified while the user drags past the first or last page, with the active OverFlipMode and both
 * distances.
 */
public interface OnOverFlipListener {
	/**
	 * 
	 * @param v
	 *            the FlipView
	 * @param mode
	 *            the {@link OverFlipMode} set on the FlipView
	 * @param overFlippingPrevious
	 *            whether the user over flips before the first page
	 * @param overFlipDistance
	 *            the over flip distance
	 * @param flipDistancePerViewMeasure
	 *            the flip distance relative to the view measure
	 */
	public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
			float flipDistancePerViewMeasure);
}
