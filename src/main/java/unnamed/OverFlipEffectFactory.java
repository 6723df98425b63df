/*
 * Maps an OverFlipMode to its effect; a null mode makes the switch throw NullPointerException.
 */
package unnamed;

import se.emilsjolander.flipview.FlipView;

public class OverFlipEffectFactory {
	public static OverFlipEffect create(FlipView flipView, OverFlipMode mode) {
		OverFlipEffect effect = null;
		switch (mode) {
			case GLOW:
				effect = new GlowOverFlipEffect(flipView);
				break;
			case RUBBER_BAND:
				effect = new RubberBandOverFlipEffect();
				break;
		}
		return effect;
	}
}
