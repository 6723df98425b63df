/*
 * Loads images for a batch of ImageLoadTask entries and hands each bitmap, or a placeholder on
 * failure, to the task's callback. For each task, lookups run in a fixed order: the thumbnail
 * memory cache, the full-image memory cache, the thumbnail file, the full-image file, and finally
 * an HTTP download. In thumbnail mode, any full-size bitmap that is found or downloaded is scaled
 * down before it is stored on disk and in memory. The memory caches are static and shared by all
 * loaders. A temporary cache installed with setCache receives all writes and is checked first on
 * reads, and globalCache is the read fallback. loadImages calls every task's onLoadComplete after
 * the whole batch is processed, and onPostExecute then delivers the results one by one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.support.v4.util.LruCache;

import com.amazonaws.services.s3.model.AmazonS3Exception;

import de.velmevel.is.ARemoteAppPortalISApplication;
import de.velmevel.is.ISApplication;
import de.velmevel.toy.activity.AToyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Async image loader loads a list of image urls asynchronous.
 * Each task's callback is notified once loading is done.
 */
public class AsyncImageLoader extends ProgressTask<ImageLoadTask, ImageLoadTask[]> {
    /**
     * Static disk root shared by every loader instance, derived from the application's local file
     * path; full-size images are mirrored below it by URL path.
     */
    protected static File localFileRoot = new File(ARemoteAppPortalISApplication.getRemoteAppPortalApp().getLocalFilePath() + "/asyncimageloader");
    /**
     * Separate subtree inside localFileRoot, so that a thumbnail and its full image with the same
     * URL path land in different files.
     */
    protected static File localFileThumbnailRoot = new File(localFileRoot,"/thumbs");
    final protected static Logger log = Logger.getLogger(AsyncImageLoader.class);

    /**
     * Default memory cache, sized to 27% of the maximum heap and measured in kilobytes (see
     * createCache).
     */
    protected static final LruCache<String, Bitmap> globalCache = createCache(0.27F);
    /**
     * Null means no temporary cache is installed; when non-null it becomes the active cache for
     * writes and the first cache checked on reads.
     */
    protected static LruCache<String, Bitmap> tempCache=null;

    /**
     * Target thumbnail width in pixels; only images at least this wide are scaled down.
     */
    protected int thumbnailSize = 250;

    protected boolean useThumbnail = true;

    /**
     * The value -1 means no placeholder image, so a failed load delivers a null bitmap.
     */
    protected int defaultImageId = -1;

    @Override
    protected ImageLoadTask[] doInBackground(ImageLoadTask... imageTasks) {
        return loadImages(imageTasks);
    }

    @Override
    protected void onPostExecute(ImageLoadTask[] results) {
        deliverResults(results);
    }

    public AsyncImageLoader(boolean useThumbnail, int defaultImageId) {
        super(false);
        this.useThumbnail = useThumbnail;
        this.defaultImageId = defaultImageId;
        // A failed write check is only logged; construction continues.
        if (!localFileRoot.canWrite()) {
            log.fatal("constructor: write check faild for localFileRoot: " + localFileRoot);
        }
    }

    public void setDefaultImageId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public AsyncImageLoader() {
        this(true);
    }

    public AsyncImageLoader(boolean useThumbnail) {
        this(useThumbnail, -1);
    }

    /**
     * Works through the tasks in order and stores each outcome in the task itself, as either a
     * bitmap or an exception, so one failing URL does not stop the rest.
     */
    protected ImageLoadTask[] loadImages(ImageLoadTask... imageTasks) {
        // The compound assignment below truncates to int. With 3 tasks the step is 33.33, so
        // progress goes 33, 66, 99 and never reaches exactly 100.
        double percentBySubTask = 100.0 / imageTasks.length;
        int currentPercent = 0;
        for (final ImageLoadTask i : imageTasks) {
            // Renaming the thread to the URL path helps identify it while debugging.
            if (i.url != null && Logger.isDebugEnabled())
                Thread.currentThread().setName(i.url.getPath());
            currentPercent += percentBySubTask;
            try {
                if (useThumbnail) {
                    i.bitmap = getCachedThumbnail(i.url);
                    if (i.bitmap != null) {
                        if(log.infoOn)
                            log.info("doInBackground: loading thumnail image from cache " + i.url);
                        publishProgress(currentPercent);
                        continue;
                    }
                }
                // Full-size cache hit: in thumbnail mode it is scaled and stored under the
                // thumbnail key, so the next lookup succeeds at the first step.
                i.bitmap = getCachedImage(i.url);
                if (i.bitmap != null) {
                    if (log.infoOn)
                        log.info("doInBackground: loading image from cache " + i.url);
                    if (useThumbnail) {
                        if (log.infoOn)
                            log.info("doInBackground: creating thumbnail from cached image " + i.url);
                        i.bitmap = createThumbnail(i.bitmap);
                        cacheThumbnail(i.url,i.bitmap);
                    }
                    publishProgress(currentPercent);
                } else {
                    // Both calls also create the parent directories as a side effect.
                    File localFile = getLocalFile(i.url);
                    File localFileThumbnail = getThumbnailFile(i.url);
                    // The thumbnail file is consulted only in thumbnail mode. If it cannot be
                    // decoded, it is deleted and control falls through to the download, because
                    // the full-image file branch is an else-if.
                    if (useThumbnail && localFileThumbnail.exists()) {
                        if (log.debugOn)
                            log.debug("doInBackground: load from file cache (" + localFileThumbnail + ") imageUrl: " + i.url);
                        i.bitmap = BitmapUtils.decodeFile(localFileThumbnail.getAbsolutePath());
                        if(i.bitmap!=null){
                            cacheThumbnail(i.url,i.bitmap);
                            publishProgress(currentPercent);
                            continue;
                        }
                        log.fatal("doInBackground: Reading bitmap thumb from file returned null localPathThumbnail: "+localFileThumbnail+" will delete file");
                        localFileThumbnail.delete();
                    } else if (localFile.exists()) {
                        if (log.debugOn)
                            log.debug("doInBackground: load from file cache (" + localFile + ") imageUrl: " + i.url);
                        // The inPurgeable option lets the platform reclaim the pixel memory of
                        // this decoded bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable=true;
                        i.bitmap = BitmapUtils.decodeFileWithOptions(localFile.getAbsolutePath(),options);
                        if(i.bitmap!=null){
                            if(useThumbnail){
                                i.bitmap=createThumbnail(i.bitmap);
                                cacheThumbnail(i.url,i.bitmap);
                            } else {
                                cacheImage(i.url,i.bitmap);
                            }
                            publishProgress(currentPercent);
                            continue;
                        }
                        // An unreadable cached file is removed, so that the download below
                        // replaces it.
                        localFile.delete();
                        log.fatal("doInBackground: Reading bitmap from file returned null for localPath: "+localFile+" will delete file");
                    }
                    // finally download
                    if (log.debugOn) log.debug("doInBackground: loading imageUrl: " + i.url);
                    // The stream is closed in the finally block even when decoding throws.
                    InputStream is = openImageStream(i);
                    try {
                        i.bitmap = BitmapUtils.decodeStream(is);
                    } finally {
                        if (is != null) is.close();
                    }
                    // A null decode is only logged. The task then has neither bitmap nor
                    // exception, so deliverResult passes a null bitmap to the callback and does
                    // not use the placeholder.
                    if (i.bitmap == null) {
                        log.fatal("doInBackground: Decode Stream returned null imageUrl: " + i.url);
                    } else {
                        if(useThumbnail){
                            i.bitmap=createThumbnail(i.bitmap);
                            // In thumbnail mode only the scaled image is written to disk; the
                            // full-size download is not kept.
                            saveImage(localFileThumbnail, i.bitmap);
                            cacheThumbnail(i.url,i.bitmap);
                        } else {
                            saveImage(localFile, i.bitmap);
                            cacheImage(i.url,i.bitmap);
                        }
                        publishProgress(currentPercent);
                    }
                }
            } catch (Exception e) {
               // Errors such as OutOfMemoryError are wrapped below, so every failure reaches
               // deliverResult through the exception field.
               i.exception=e;
            }catch(Error e){
                i.exception=new Exception(e.getMessage(),e);
            }
        }
        // Completion callbacks run only after all tasks are done, including tasks that failed.
        for(final ImageLoadTask i:imageTasks){
            i.callback.onLoadComplete(i);
        }
        return imageTasks;
    }

    /**
     * Scales to thumbnailSize width while keeping the aspect ratio. For example, 1000x600 gives a
     * factor of 4.0 and a height of 150, so the result is 250x150. Narrower images are returned
     * unchanged. Any other exception is logged and the unscaled image is returned. An
     * OutOfMemoryError triggers garbage collection and a single retry, and a second
     * OutOfMemoryError becomes a ServerMemoryException.
     */
    protected Bitmap createThumbnail(Bitmap image) throws ServerMemoryException {
        if (image.getWidth() >= thumbnailSize) {
            float factor = (float) image.getWidth() / thumbnailSize;
            float height = image.getHeight() / factor;
            // unlikely but still
            try {
                image = Bitmap.createScaledBitmap(image, thumbnailSize, Math.round(height), true);
            } catch (Exception e) {
                log.fatalException("getThumbnail: faild for image: " + image, log.debugOn ? e : null);
            } catch (OutOfMemoryError m){
                if(log.debugOn)
                    log.debug("getThumbnail: got OutOfMemoryError will call gc. image: "+image);
                System.gc();
                Runtime.getRuntime().gc();
                try{
                    image = Bitmap.createScaledBitmap(image, thumbnailSize, Math.round(height), true);
                }catch(OutOfMemoryError om){
                    if(log.infoOn)
                        log.info("getThumbnail: got OutOfMemoryError after called gc. image: "+image);
                    ServerMemoryException msg=new ServerMemoryException(om);
                    throw msg;
                }
            }
        }
        return image;
    }

    /**
     * The format is chosen from the file name: names ending in jpg, JPG, jpeg or JPEG are written
     * as JPEG, and all others, including a mixed-case Jpg, are written as PNG, both at quality
     * 100. A false return from compress raises IOException. The stream is flushed and closed in
     * every case.
     */
    public void saveImage(File localFile, Bitmap image) throws IOException {
        FileOutputStream fos = new FileOutputStream(localFile);
        try {
            if (localFile.getName().endsWith("jpg") || localFile.getName().endsWith("JPG") || localFile.getName().endsWith("jpeg") || localFile.getName().endsWith("JPEG")) {
                if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException("could not compress img to: " + localFile);
            } else {
                if (!image.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("could not compress img to: " + localFile);
            }
        } finally {
            fos.flush();
            fos.close();
        }
        if(log.debugOn)
            log.debug("saveImage: done exsits: "+localFile.exists()+" localPath: "+localFile);
    }

    /**
     * Hook for subclasses that fetch images from a source other than the task's URL.
     */
    protected InputStream openImageStream(ImageLoadTask i) {
        return openUrlStream(i.url);
    }

    /**
     * SneakyThrows lets the checked IOException escape without a throws clause. The connection
     * must be an HttpURLConnection (http or https), otherwise IOException is raised.
     */
    @SneakyThrows
    protected InputStream openUrlStream(final URL url) {
        InputStream imageStream = null;
        URLConnection urlConnection = null;
        urlConnection = url.openConnection();

        if (!(urlConnection instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection, but " + urlConnection);

        try {
            final HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

            httpUrlConnection.setAllowUserInteraction(false);
            httpUrlConnection.setInstanceFollowRedirects(true);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.connect();

            int responseCode = httpUrlConnection.getResponseCode();

            // A 301 or 302 response is followed by recursing on the Location header. Any other
            // non-200 status, such as 404, raises IOException with the code and message.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                final String newUrl = httpUrlConnection.getHeaderField("Location");
                imageStream = openUrlStream(new URL(newUrl));
            } else {
                String errorMessage = httpUrlConnection.getResponseMessage();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    imageStream = httpUrlConnection.getInputStream();
                } else {
                    throw new IOException("response not HTTP OK, but " + responseCode + " " + errorMessage);
                }
            }
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException("Error connecting", e);
        }
        return imageStream;
    }

    public File getLocalFile(URL url) {
      return localFileFor(url);
    }

    public static File localFileFor(URL url) {
        File localFile = new File(localFileRoot,url.getPath());
        ensureParentDirectory(localFile);
        return localFile;
    }

    /**
     * Tries mkdirs first. On failure it walks from the parent up to the filesystem root, tries
     * mkdir at each level and logs each level that fails. Returns whether the parent exists
     * afterwards.
     */
    protected static boolean ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent.mkdirs() || parent.exists()) {
            // it worked
        } else {
            Logger.getLogger(AsyncImageLoader.class).fatal("getLocalFile: Could not mkdirs parent: " + parent);
            List<File> parents = new ArrayList<File>();
            while(parent!=null){
                if (parent.mkdir() || parent.exists()) {
                    // it worked
                } else {
                    Logger.getLogger(AsyncImageLoader.class).fatal("getLocalFile: Could not create parent: " + parent);
                }
                parent = parent.getParentFile();
            }
        }
        return file.getParentFile().exists();
    }

    public File getThumbnailFile(URL url) {
        return thumbnailFileFor(url);
    }

    public static File thumbnailFileFor(URL url){
        File localFile = new File(localFileThumbnailRoot,url.getPath());
        ensureParentDirectory(localFile);
        return localFile;
    }
    
    /**
     * The superclass hook runs first; then each task is delivered in array order.
     */
    protected void deliverResults(ImageLoadTask[] results) {
        super.onPostExecute(results);
        for(ImageLoadTask i:results)
            deliverResult(i);
    }

    /**
     * Logging depends on the exception type: an AmazonS3Exception with status 404 is logged only
     * at debug level, other S3 errors are logged as fatal with their exception, and all other
     * failures carry their stack trace only when debug is on. On failure, with no default image
     * the callback gets null. Without an application context the callback is not called at all.
     * Otherwise the placeholder bitmap is delivered like a loaded image.
     */
    protected void deliverResult(final ImageLoadTask result) {
        if (result.exception != null) {
            if (result.exception instanceof AmazonS3Exception) {
                if(((AmazonS3Exception) result.exception).getStatusCode()==404){
                    if(log.debugOn)
                        log.debug("onPostExecute: load faild imageUrl: " + result.url + " exception: " + result.exception);
                } else
                    log.fatalException("onPostExecute: load faild imageUrl: " + result.url + " exception: " + result.exception,result.exception);
            } else
                log.fatalException("onPostExecute: load faild imageUrl: " + result.url + " exception: " + result.exception,log.debugOn ? result.exception : null)
            ;
            if (getDefaultImageId() == -1) {
                result.callback.setImageBitmap(null);
                return;
            }
            //when ISApplication is not set
            if (ISApplication.getAppContext()==null)
                return;
            //use defaultImage
            result.bitmap = ImageProvider.getInstance().loadPlaceholderBitmap(getDefaultImageId());
        }
        if (result.callback != null) {
            if (log.debugOn)
                log.debug("onPostExecute: set image for imageUrl: " + result.url);
            result.callback.setImageBitmap(result.bitmap);
        }
    }

    /**
     * Overridable, so subclasses can pick the placeholder per loader.
     */
    protected int getDefaultImageId() {
        return defaultImageId;
    }

    /**
     * get chached bitmap either from active tempache or golabel cache.
     * @param localPath
     * @return
     */
    public static Bitmap getCachedBitmap(String localPath) {
        Bitmap bitmap=null;
        if(tempCache!=null){
            bitmap = tempCache.get(localPath);
        }
        if(bitmap==null) {
            bitmap = globalCache.get(localPath);
        }
        return bitmap;
    }

    public static Bitmap getCachedImage(URL imageUrl) {
        return getCachedBitmap(imageUrl.getPath());
    }


    public static Bitmap getCachedThumbnail(URL imageUrl) {
        return getCachedBitmap(getThumbnailKey(imageUrl.getPath()));
    }

    /**
     * Appends a suffix to the key, for example "/img/x.jpg" becomes "/img/x.jpg_thumb", so a
     * thumbnail and its full image can share one cache.
     */
    public static String getThumbnailKey(String key) {
        return key+"_thumb";
    }

    /**
     * Save image bitmap in currently active cache (either default global cache or tempcache)
     * @param imageURL
     * @param image
     */
    public static void saveInCache(String imageURL, Bitmap image) {

        if(imageURL==null){
            log.fatal("saveInCache: imageURL is null!");
            return;
        }
        if(image==null){
            log.fatal("saveInCache: image is null for imageUrl: "+imageURL);
            return;
        }
        // The bitmap is stored only when no cache already holds the key. An existing entry is
        // never replaced, and an image already in the global cache is not copied into the
        // temporary cache.
        Bitmap bitmap = getCachedBitmap(imageURL);
        if (bitmap==null) {
            getActiveCache().put(imageURL, image);
            if(log.debugOn) {
                log.debug("saveInCache : temp :" + (tempCache != null));
                log.debug("saveInCache : size : " + getActiveCache().size() + " maxsize : " + getActiveCache().maxSize());
                log.debug("saveInCache : heap size :" + Debug.getNativeHeapSize() + " allocated : " + Debug.getNativeHeapAllocatedSize());
                log.debug("saveInCache : memory max size :" + Runtime.getRuntime().maxMemory() + " total : " + Runtime.getRuntime().totalMemory() + " free : " + Runtime.getRuntime().freeMemory());
            }
        }
    }

    public void cacheImage(URL imageURL, Bitmap image) {
        saveInCache(imageURL.getPath(), image);
    }

    public void cacheThumbnail(URL imageURL, Bitmap image) {
        saveInCache(getThumbnailKey(imageURL.getPath()), image);
    }

    /**
     * if temp cache is set (not null) it will be returned.
     * otherwise the global cache will be returned. 
     * @return
     */
    public static LruCache<String, Bitmap> getActiveCache(){
       return tempCache!=null ? tempCache : globalCache;
    }

    /**
     * Global cache is kept as backup; values wont be transferred
     * when setCache is called. This cache will still be used when
     * a lookup in the temp cache fails. Whoever is using setCache must
     * clear the cache once done. Then this GlobalCache will be used again.
     * @return
     */
    public static LruCache<String, Bitmap> getGlobalCache(){
        return globalCache;
    }

    /**
     * Create a cache sized by the given factor of the max available memory.
     * In case you want to use it instead of the global cache call
     * setCache
     * @return
     */
    public static LruCache<String, Bitmap> createCache(float maxMemFactor){
        // Get the Max available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = Math.round(maxMemory * maxMemFactor);
        // Sets the size of the/ cache
        return new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Create cache with the default size of the global cache
     * @return
     */
    public static LruCache<String, Bitmap> createDefaultCache(){
        return createCache(0.27F);
    }

    /**
     * Set the local cache which will be used in stead of the global cache.
     * The cache will be used after the call. A previously set temp cache
     * is evicted, the global cache stays untouched.
     * @param cache
     */
    public static void setCache(LruCache<String, Bitmap> cache){
        if(log.infoOn)
            log.info("setCache called");
        if(AsyncImageLoader.tempCache!=null){
            if(log.infoOn)
                log.info("setCache : deleting previous tempcache :"+AsyncImageLoader.tempCache.size());
            AsyncImageLoader.tempCache.evictAll();
        }
        AsyncImageLoader.tempCache=cache;
    }

    /**
     * Delete image from local storage and from the caches
     * @param imageUrl
     */
    public static boolean deleteImage(URL imageUrl) {
        boolean b = true;
        b &= BitmapUtils.deleteRecursively(localFileFor(imageUrl));
        b &= BitmapUtils.deleteRecursively(thumbnailFileFor(imageUrl));

        if(getGlobalCache()!=null){
            getGlobalCache().remove(imageUrl.getPath());
        }
        if(getActiveCache()!=null){
            getActiveCache().remove(imageUrl.getPath());
        }
        if(getGlobalCache()!=null){
            getGlobalCache().remove(getThumbnailKey(imageUrl.getPath()));
        }
        if (getActiveCache()!=null) {
            getActiveCache().remove(getThumbnailKey(imageUrl.getPath()));
        }
        if (!b) {
            log.fatal("Error deleting image from disk!");
        }
        return b;
    }
    
    /**
     * Only the temporary cache is dropped; afterwards the global cache is active again. Returns
     * true only if a temporary cache existed.
     */
    public static boolean clearCache(){
        boolean result=false;
        // if we where newly set we will clear the temp cache
        if(AsyncImageLoader.tempCache!=null){
            AsyncImageLoader.tempCache.evictAll();
            AsyncImageLoader.tempCache=null;
            result=true;
        }
        if(log.infoOn) log.info("clearCache : tempcache existed and cleared : "+result);
        return result;
    }

    public static void clearGlobalCache(){
        if(globalCache!=null) {
            globalCache.evictAll();
            if(log.infoOn)
                log.info("clearGlobalCache : size :" + globalCache.size());
        }
    }

    /**
     * The && short-circuits: if deleting localFileRoot fails, the thumbnail root is not attempted.
     */
    public static boolean clearDiskCache(){
        boolean result = BitmapUtils.deleteRecursively(localFileRoot) && BitmapUtils.deleteRecursively(localFileThumbnailRoot);
        if(log.infoOn)
            log.info("clearDiskCache: localFileRoot:"+localFileRoot+" localFileThumbnailRoot: "+localFileThumbnailRoot+" success: "+result);
        return result;
    }
    
    /**
     * Frees only the temporary cache; the global cache and disk files are kept.
     */
    public static void onLowMemory(AToyActivity activity){
        log.fatal("On low memory called on image loader!");
        AsyncImageLoader.clearCache();
    }

}
