/*
 * ImageView that reshapes every bitmap passed to setImageBitmap to a fixed aspect ratio before
 * showing it. There is one ratio for landscape bitmaps and one for portrait or square ones, read
 * from layout attributes or set through the setters. A landscape bitmap keeps its width and gets
 * its height from the ratio. Any other bitmap keeps its height and gets its width.
 * BitmapUtils.scaleCenterCrop produces the result.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.BitmapUtils;
import unnamed.ServerMemoryException;
import unnamed.Styleables;

public class CenterCropImageView extends ImageView {
    private float portraitWidth = 0f;
    private float portraitHeight = 0f;
    private float landscapeWidth = 0f;
    private float landscapeHeight = 0f;

    public CenterCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    public CenterCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(context, attrs);
    }

    /**
     * Reads the four floats by index in the order portrait width, portrait height, landscape
     * width, landscape height. Each defaults to 0.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.CenterCropImageView);

        // load attributes
        portraitWidth = typedArray.getFloat(0, 0f);
        portraitHeight = typedArray.getFloat(1, 0f);
        landscapeWidth = typedArray.getFloat(2, 0f);
        landscapeHeight = typedArray.getFloat(3, 0f);

        typedArray.recycle();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            try {
                // A bitmap with equal width and height takes the portrait branch.
                boolean landscape = bm.getWidth() > bm.getHeight();

                if (landscape) {
                    float ratio = landscapeWidth / landscapeHeight;
                    // With a landscape ratio of 16:9 and a 1600x1000 bitmap: 16/9 = 1.78, the
                    // height is round(1600/1.78) = 900, and the target is 1600x900.
                    int landscape_height = Math.round(bm.getWidth() / ratio);
                    int landscape_width = bm.getWidth();
                    int y = Math.abs(bm.getWidth() - landscape_height) / 2;

                    bm = BitmapUtils.scaleCenterCrop(bm, landscape_width, landscape_height);
                }
                else {
                    float ratio = portraitHeight / portraitWidth;
                    // Here the ratio is height over width. With 4:3 and a 900x1600 bitmap, the
                    // width is round(1600/1.333) = 1200, and the target is 1200x1600.
                    int portrait_width = Math.round(bm.getHeight() / ratio);
                    int portrait_height = bm.getHeight();
                    int x = Math.abs(bm.getWidth() - portrait_width) / 2;

                    bm = BitmapUtils.scaleCenterCrop(bm, portrait_width, portrait_height);
                }

                super.setImageBitmap(bm);
                return;
            }
            catch (ServerMemoryException e) {
                e.printStackTrace();
                BitmapUtils.showErrorToast(getContext());
            }
        }

        super.setImageBitmap(bm);
    }

    public float getPortrait_width() {
        return portraitWidth;
    }

    /**
     * The setters take whole numbers and store floats. They affect only bitmaps set afterwards;
     * the current image is not processed again.
     */
    public void setPortrait_width(int width) {
        portraitWidth = (float) width;
    }

    public float getPortrait_height() {
        return portraitHeight;
    }

    public void setPortrait_height(int height) {
        portraitHeight = (float) height;
    }

    public float getLandscape_width() {
        return landscapeWidth;
    }

    public void setLandscape_width(int width) {
        landscapeWidth = (float) width;
    }

    public float getLandscape_height() {
        return landscapeHeight;
    }

    public void setLandscape_height(int height) {
        landscapeHeight = (float) height;
    }

}
