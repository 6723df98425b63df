/*
 * Abstract entry point for image work. It covers placeholder and avatar bitmaps, asynchronous
 * loaders for entries, diaries, users and plain URL strings, and upload tasks for bitmaps. Callers
 * get it through getInstance, which creates a ToyImageLoader on first use and keeps it in a static
 * field. Later calls return that same object unless something reassigns the field. Loaders report
 * back through UpdateListener, and uploads report through ImageLoadListener.
 */
package unnamed;

import android.graphics.Bitmap;

import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.IUser;

import java.net.URL;

public abstract class ImageProvider {

    protected final Logger logger = Logger.getLogger(getClass());

    protected static ImageProvider instance;

    /**
     * The field is protected and static, so a subclass or code in the same package can assign
     * another provider before the first call.
     */
    public static ImageProvider getInstance() {
        if (instance == null)
            instance = new ToyImageLoader();
        return instance;
    }

    public abstract int getDefaultCountResId(boolean profile);

    public abstract Bitmap loadPlaceholderBitmap(int size);

    public abstract Bitmap loadAvatar(IUser user);

    public abstract AsyncImageLoader createEntryLoader(ContentEntry entry, UpdateListener callback);

    public abstract AsyncImageLoader createEntryLoaderWithFlag(ContentEntry entry, UpdateListener callback, boolean large);

    public abstract AsyncImageLoader createDiaryLoader(Diary diary, UpdateListener callback, boolean isBlog);

    public abstract AsyncImageLoader createUserLoader(IUser user, UpdateListener callback);

    public abstract ImageLoadTask2 createStringLoader(String url, UpdateListener callback, boolean mandatory);

    /**
     * Each upload factory takes the bitmap, and some also take the entry or diary it belongs to;
     * all report progress through ImageLoadListener.
     */
    public abstract ImageUploadTask createImageData(Bitmap bitmap, ImageLoadListener callback);

    public abstract ImageUploadTask createEntryImageData(ContentEntry entry, Bitmap bitmap, ImageLoadListener callback);

    public abstract ImageUploadTask createDiaryImageData(Diary diary, Bitmap bitmap, ImageLoadListener callback);

    public abstract String getEntryUrl(ContentEntry entry);

    public abstract String getUrlString(URL url);

    public abstract int getAltCountResId(boolean backface);

    public abstract Bitmap loadUserBitmap(IUser u);

    public abstract AsyncImageLoader createEntryThumbnailLoader(ContentEntry entry, UpdateListener callback, boolean res);

    public abstract AsyncImageLoader createDiaryThumbnailLoader(Diary diary, UpdateListener callback, boolean res);

    public abstract AsyncImageLoader createUserThumbnailLoader(IUser user, UpdateListener callback);

    public abstract AsyncImageLoader createUserAvatarLoader(IUser user, UpdateListener callback);

}
