package unnamed;

/**
 * Layout of a card: upright or lying (e.g. for videos).
 */
public enum Orientation {
	Portait, Landscape;
}
