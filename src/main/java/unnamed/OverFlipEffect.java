package unnamed;

import android.graphics.Canvas;

/**
 * Over-flip contract. overScroll is called per touch event and accumulates an offset. draw is
 * called each frame and says whether to redraw. release clears state when the finger lifts.
 */
public interface OverFlipEffect {
	/**
	 * This method measures overscroll offset for each touch event and stores
	 * this offset internally.
	 *
	 * @param position
	 *            the current position on the relevant axis
	 * @param startLimit
	 *            the limit at the start
	 * @param endLimit
	 *            the limit at the end
	 * @return the limited overScroll position
	 */
	public float overScroll(float position, float startLimit, float endLimit);

	/**
	 * This method draws the current overflip effect (e.g. glow) if needed
	 *
	 * @param canvas
	 * @return true if the effect needs to be drawn again
	 */
	public boolean draw(Canvas canvas);

	/**
	 * Decides what must be done when user lifts finger.
	 */
	public void release();

	/**
	 * @return the accumulated over flip offset
	 */
	public float getOffset();
}
