/*
 * Loads a YouTube thumbnail and delivers it to the callback. Unlike the iTunes cover task, it
 * makes no tag check and no lower-quality retry. On failure it uses a high-quality placeholder or
 * no image, and before loading it notifies the listener.
 */
package unnamed;

class YoutubeThumbnailTask extends ImageLoadTask2 {
    final YoutubeVideoProvider owner;
    private final boolean showPlaceholder;
    private final UpdateListener imageView;

    YoutubeThumbnailTask(YoutubeVideoProvider owner, boolean runOnPool, boolean showPlaceholder, UpdateListener imageView) {
        super(runOnPool);
        this.owner = owner;
        this.showPlaceholder = showPlaceholder;
        this.imageView = imageView;
    }


    @Override
    protected void deliverResult(ImageLoadTask result) {
        // After a failure, the placeholder choice rests only on showPlaceholder, always using the
        // high-quality placeholder size.
        if (result.exception != null) {
            log.fatalException("doInBackground: load faild imageUrl: " + result.url + " exception: " + result.exception, (log.debugOn ? result.exception : null));
            if (showPlaceholder) {
                ImageProvider imageProvider = ImageProvider.getInstance();
                result.bitmap = imageProvider.loadPlaceholderBitmap(imageProvider.getDefaultCountResId(true));
            } else {
                result.bitmap = null;
            }
        }
        // Without a callback the result is dropped.
        if (result.callback != null) {
            if (log.debugOn) {
                log.debug("doInBackground: set image for imageUrl: " + result.url);
            }
            result.callback.setImageBitmap(result.bitmap);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        imageView.onDataChanged();
    }
}
