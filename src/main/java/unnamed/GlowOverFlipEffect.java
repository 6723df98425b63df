/*
 * Edge-glow over-flip effect for a FlipView. overScroll measures how far a position lies past the
 * limit on its side and adds that to a running offset. It pulls the end or start glow by that
 * distance as a fraction of the view's height or width, and returns the position clamped to that
 * limit. draw renders both glows, rotating the canvas so each edge lands on the matching side.
 * release lets the glows fade and clears the offset.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;

import se.emilsjolander.flipview.FlipView;

public class GlowOverFlipEffect implements OverFlipEffect {

	private FlipView flipView;

	/**
	 * The starting edge effect for each orientation
	 */
	private EdgeEffectCompat startGlow;

	/**
	 * The trailing edge effect for each orientation
	 */
	private EdgeEffectCompat endGlow;

	/**
	 * The accumulated offset from {@link #overScroll}
	 */
	private float overScrollOffset;

	public GlowOverFlipEffect(FlipView flipView) {
		this.flipView = flipView;
		startGlow = new EdgeEffectCompat(flipView.getContext());
		endGlow = new EdgeEffectCompat(flipView.getContext());
	}

	@Override
	public float overScroll(float position, float startLimit, float endLimit) {
		// Negative positions are measured against startLimit, others against endLimit; e.g.
		// position 120 with endLimit 100 gives 20, pulls endGlow by 20/size, and the method
		// returns 100.
		float overScrollDistance = position - ((position < 0) ? startLimit : endLimit);

		overScrollOffset += overScrollDistance;

		// if we have scrolled past the start or end then pull the edge glow
		if (overScrollDistance > 0) {
			// The divisor is the height when flipView.m() is true and the width otherwise, so the
			// pull is a fraction of the view measure.
			endGlow.onPull(overScrollDistance / (flipView.m() ? flipView.getHeight() : flipView.getWidth()));
		} else if (overScrollDistance < 0) {
			startGlow.onPull(-overScrollDistance / (flipView.m() ? flipView.getHeight() : flipView.getWidth()));
		}

		return (position < 0) ? startLimit : endLimit;
	}

	@Override
	public boolean draw(Canvas canvas) {
		// Non-short-circuit | so both glows are drawn every frame even when the first already asks
		// for another frame.
		return drawStartGlow(canvas) | drawEndGlow(canvas);
	}

	private boolean drawStartGlow(Canvas canvas) {
		boolean state = false;

		if (!startGlow.isFinished()) {
			canvas.save();
			if (flipView.m()) {
				startGlow.setSize(flipView.getWidth(), flipView.getHeight());
				canvas.rotate(0);
			} else {
				// rotate the canvas 270 degrees about the origin
				startGlow.setSize(flipView.getHeight(), flipView.getWidth());
				// Rotating 270 and then shifting by -height maps the effect's top edge onto the
				// view's left side.
				canvas.rotate(270);
				canvas.translate(-flipView.getHeight(), 0);
			}

			state = startGlow.draw(canvas);

			canvas.restore();
		}

		return state;
	}

	private boolean drawEndGlow(Canvas canvas) {
		boolean needsInvalidate = false;

		if (!endGlow.isFinished()) {
			canvas.save();

			if (flipView.m()) {
				endGlow.setSize(flipView.getWidth(), flipView.getHeight());
				// Rotating 180 and shifting by -width, -height moves the effect's top edge to the
				// view's bottom.
				canvas.rotate(180);
				canvas.translate(-flipView.getWidth(), -flipView.getHeight());
			} else {
				endGlow.setSize(flipView.getHeight(), flipView.getWidth());
				// Rotating 90 and shifting by -width maps the effect's top edge onto the view's
				// right side.
				canvas.rotate(90);
				canvas.translate(0, -flipView.getWidth());
			}

			needsInvalidate = endGlow.draw(canvas);

			canvas.restore();
		}

		return needsInvalidate;
	}

	@Override
	public void release() {
		startGlow.onRelease();
		endGlow.onRelease();
		// Clearing the offset lets the next drag accumulate from zero.
		overScrollOffset = 0;
	}

	@Override
	public float getOffset() {
		return overScrollOffset;
	}
}
