/*
 * Maps four cover-artwork qualities to size strings; previous() steps one quality lower and stays
 * put at the lowest.
 */
package unnamed;

public enum ArtworkQuality {
	COVER_QUALTITY_LOW("30x30"), COVER_QUALTITY_MED("100x100"), COVER_QUALTITY_GOOD("200x200"), COVER_QUALTITY_HIGH(
			"600x600");

	protected String size;

	ArtworkQuality(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	public ArtworkQuality previous() {
		// Ordinal 0 maps to itself, so COVER_QUALTITY_LOW.previous() returns COVER_QUALTITY_LOW.
		return ArtworkQuality.fromIndex(ordinal() > 0 ? ordinal() - 1 : ordinal());
	}

	public static ArtworkQuality fromIndex(int index) {
		return ArtworkQuality.VALUES[index];
	}

	protected static ArtworkQuality[] VALUES = values();
}
