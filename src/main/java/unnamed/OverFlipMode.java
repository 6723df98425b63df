package unnamed;

/**
 * Selects which OverFlipEffect the OverFlipEffectFactory builds.
 */
public enum OverFlipMode {
	/**
	 * Shows an edge glow.
	 */
	GLOW,
	/**
	 * Overflipping will move the current page flipper. And it will look like a
	 * rubber band.
	 */
	RUBBER_BAND
}
