/*
 * Mutable record of one load: the loader fills in bitmap or exception for url and reports through
 * callback.
 */
package unnamed;

import android.graphics.Bitmap;

import java.net.URL;

public class ImageLoadTask{
    final AsyncImageLoader owner;

    public URL url;
    public Bitmap bitmap;
    public Exception exception;
    public ImageLoadCallback callback;


    public ImageLoadTask(final AsyncImageLoader owner, ImageLoadCallback callback, URL url) {
        this.owner=owner;
        this.callback=callback;
        this.url=url;
    }
}
