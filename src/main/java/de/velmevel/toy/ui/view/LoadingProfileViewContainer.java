/*
 * Forces the container to a square measured from the display width, whatever size the parent
 * offers.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;

import de.velmevel.toy.R;

/**
 * a loadingImageViewContainer measured as a square whose side is derived from
 * the display width
 * 
 */
public class LoadingProfileViewContainer extends LoadingImageViewContainer {

	int cachedSize = -1;

	public LoadingProfileViewContainer(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingProfileViewContainer(Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getSize();

		setMeasuredDimension(size, size);
	}

	protected int getSize() {
		if (cachedSize > 0)
			return cachedSize;
		int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

		int maxwidth;
		maxwidth = getResources().getDisplayMetrics().widthPixels;

		if (logger.infoOn)logger.info("getProfileSize : maxwidth : " + maxwidth + " v width :" + getWidth());

		// Example: a 1080 px wide display with a 16 px margin gives (1080 - 192) / 6 = 148 px per
		// side.
		return (maxwidth - (margin * 6 * 2)) / 6;
	}

}
