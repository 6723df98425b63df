/*
 * An ImageView that shows bitmaps with rounded corners, using a radius read from a styled
 * attribute or set in code. Each non-null drawable set after construction is rounded through
 * BitmapUtils and cached, so setting the same bitmap again reuses the rounded copy.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.ServerMemoryException;
import unnamed.Styleables;

public class RoundedCornerImageView extends ImageView {

	protected final Logger logger = Logger.getLogger(getClass());
	
	private float cornerRadius;
	private float visibleOffset;
	// Stays false while the super constructor runs, before the radius has been read.
	private boolean constructed = true;

	/**
	 * Without attributes the radius stays 0 until setCornerRadius is called.
	 */
	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the radius, then re-applies the drawable the super constructor set from XML, so it
		// gets rounded now that constructed is true.
		readAttributes(context, attrs);
		setImageDrawable(getDrawable());
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		setImageDrawable(getDrawable());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {		
		
		// Drawables set during the super constructor pass through unchanged. Non-null drawables
		// are taken as BitmapDrawable.
		if(drawable != null && constructed) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
												
			if(bitmap != null) {
				// rounded versions are cached by the source bitmap's string form
				Bitmap roundedBitmap = AsyncImageLoader.getCachedBitmap("" + bitmap);
				
				// The cache key ignores cornerRadius, so a bitmap rounded once keeps that radius
				// on later calls.
				if(roundedBitmap == null) {
					try {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						roundedBitmap = BitmapUtils.roundCorners(getContext(), bitmap, cornerRadius, w, h, false, false, false, false);
						
						AsyncImageLoader.saveInCache("" + bitmap, roundedBitmap);
					} catch(ServerMemoryException e) { /* ignore */ }
				}
								
				// If rounding threw ServerMemoryException, nothing was cached and the unrounded
				// drawable is shown instead.
				if(roundedBitmap != null ) {					
					drawable = new BitmapDrawable(this.getContext().getResources(), roundedBitmap);
				}
								
			}
		}
		
		super.setImageDrawable(drawable);
	}

	/**
	 * Reads the first styleable entry as a dimension in pixels, with 0 when it is absent, then
	 * recycles the TypedArray, which must be released after use.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
		Styleables.RoundedCornerImageView);
		cornerRadius = a.getDimension(0, 0.0f);
		a.recycle();
	}

	
	/**
	 * Only affects drawables set afterwards; the current image is not rounded again.
	 */
	public void setCornerRadius(int corner) {
		cornerRadius = corner;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		visibleOffset = 0;
		super.onVisibilityChanged(changedView, visibility);
	}
	
}
