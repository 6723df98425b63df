/*
 * Receives completion and bitmap delivery for a single image load.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    public void setImageBitmap(Bitmap bitmap);
    public void onLoadComplete(ImageLoadTask task);
}
