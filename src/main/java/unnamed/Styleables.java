package unnamed;

import de.velmevel.toy.R;

/**
 * Attribute arrays of the app's custom views, as declared in res/values/attrs.xml. The views read
 * the values by index, in the order the attributes are declared there.
 */
public final class Styleables {
  /** playDrawable, pausedDrawable, playingDrawable, bufferingDrawable */
  public static final int[] BufferingButton = R.styleable.BufferingButton;
  /** portraitWidth, portraitHeight, landscapeWidth, landscapeHeight */
  public static final int[] CenterCropImageView = R.styleable.CenterCropImageView;
  /** imageViewId: the name of the child view id that holds the image */
  public static final int[] LoadingImageViewContainer = R.styleable.LoadingImageViewContainer;
  /** cornerRadius */
  public static final int[] RoundedCornerImageView = R.styleable.RoundedCornerImageView;
  /** videoResource */
  public static final int[] YoutubeWebview = R.styleable.YoutubeWebview;
}
