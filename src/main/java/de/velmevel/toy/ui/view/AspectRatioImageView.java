/*
 * ImageView that, once it holds a drawable with a positive intrinsic width, takes the full width
 * offered by the measure spec and derives its height from the drawable's aspect ratio, ignoring
 * the height spec. In every other case it measures as a normal ImageView.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width;
            int height;

            int originalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // keep the drawable's aspect ratio at the measured width
            if (d.getIntrinsicWidth() > 0) {
                width = originalWidth;
                // Integer arithmetic truncates: a 400x300 drawable at width 1080 gives
                // 1080*300/400 = 810. A drawable that reports no intrinsic size (-1) falls through
                // to the default measure below.
                height = originalWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                setMeasuredDimension(width, height);
            }
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
