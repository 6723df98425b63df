package unnamed;

import android.graphics.Canvas;

public class RubberBandOverFlipEffect implements OverFlipEffect {

	/**
	 * This is how much the user has over flipped
	 */
	private float offset;

	/**
	 * The damped over flip distance, limited to 85 in each direction
	 */
	private float velocity;

	@Override
	public float overScroll(float position, float startLimit, float endLimit) {
		float over;
		if (position < startLimit) {
			over = position - startLimit - velocity;
		} else {
			over = position - endLimit - velocity;
		}
		offset += over;
		// The displacement is |offset|^1.1 with offset's sign, capped at ±85. Offset 50 gives
		// about 74, and offset 60 gives about 90, which is cut to 85.
		velocity = Math.signum(offset)
				* (float) Math.pow(Math.abs(offset), 1.1f);

		if (velocity < 0) {
			velocity = Math.max(-85, velocity);
		} else {
			velocity = Math.min(85, velocity);
		}
		return velocity + (velocity < 0 ? startLimit : endLimit);
	}

	@Override
	public boolean draw(Canvas canvas) {
		// Nothing is drawn; this effect shows only through the displaced position.
		return false;
	}

	@Override
	public void release() {
		offset = velocity = 0;
	}

	@Override
	public float getOffset() {
		return offset;
	}

}
