package unnamed;

public final class FlipViewAttrs {
  /**
   * Attribute ids. The index constants below must follow this array's order.
   */
  public static final int[] FlipView = {
    0x7f010000, 0x7f010001
  };
  /** Index of the orientation attribute in the {@link #FlipView} array. */
  public static final int FlipView_orientation = 0;
  /** Index of the overFlipMode attribute in the {@link #FlipView} array. */
  public static final int FlipView_overFlipMode = 1;
};
