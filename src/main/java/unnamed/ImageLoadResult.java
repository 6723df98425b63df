/*
 * Mutable holder passed between image-load callbacks: URLs, the resulting bitmap and cache flag,
 * byte counts, listener and any failure.
 */
package unnamed;

import android.graphics.Bitmap;

import java.net.URL;

public class ImageLoadResult
{
    
    public URL url;
    public URL fallbackUrl;

    public Bitmap bitmap;
    public boolean fromCache;
    
   
    public int totalBytes;
    public int downloadedBytes;
    public ImageLoadListener listener;
    public Exception exception;
   
    
}
