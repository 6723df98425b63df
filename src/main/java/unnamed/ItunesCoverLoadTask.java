/*
 * Loads one iTunes cover image in the background and delivers it to the bound view. When the
 * result arrives, the task first checks that the view still carries the same tag. If the load
 * failed, it retries one quality step lower through loadArtwork. Once no lower step exists, it
 * falls back to a placeholder or to no image. Before the load starts, the listener is told that
 * its data is changing.
 */
package unnamed;

import android.view.View;

import org.json.JSONObject;

class ItunesCoverLoadTask extends ImageLoadTask2 {
    final ItunesPreviewPlayer owner;
    private final Object tag;
    private final ArtworkQuality quality;
    private final JSONObject json;
    private final UpdateListener imageView;
    private final boolean highQuality;
    private final boolean showPlaceholder;

    ItunesCoverLoadTask(ItunesPreviewPlayer owner, boolean runOnPool, Object tag, ArtworkQuality quality, JSONObject json, UpdateListener imageView, boolean highQuality, boolean showPlaceholder) {
        super(runOnPool);
        this.owner = owner;
        this.tag = tag;
        this.quality = quality;
        this.json = json;
        this.imageView = imageView;
        this.highQuality = highQuality;
        this.showPlaceholder = showPlaceholder;
    }

    @Override
    protected void deliverResult(ImageLoadTask result) {
        // A null tag skips the staleness check. Otherwise the callback must be a View whose
        // current tag still equals the tag captured when the task was created. This keeps a
        // recycled row from receiving an image meant for an earlier item.
        if(tag == null || ((View) result.callback).getTag().equals(tag)) {
            if (result.exception != null) {
                log.fatalException("doInBackground: load faild imageUrl: " + result.url + " exception: " + result.exception, (log.debugOn ? result.exception : null));
                // Only a failure with no bitmap and a quality above the first enum constant is
                // retried. For example, ordinal 2 retries with previous(), and a failure there
                // retries again, until ordinal 0 ends the chain.
                if (result.bitmap == null && quality.ordinal() > 0) {
                    if (log.debugOn) {
                        log.debug("Trying to load image with lower quality. Current res: " + quality.getSize());
                    }
                    //recursive call to load the image in lower quality
                    MusicSearchService.getInstance().loadArtwork(json, imageView, quality.previous(), highQuality, tag);
                    // Returning here leaves the callback untouched, because the retried load will
                    // deliver its own result.
                    return;
                } else {
                    // This is the final failure case, either at the lowest quality or with a
                    // bitmap already present. It replaces the bitmap with the default placeholder
                    // sized by highQuality, or clears it.
                    if (showPlaceholder) {
                        ImageProvider imageProvider = ImageProvider.getInstance();
                        result.bitmap = imageProvider.loadPlaceholderBitmap(imageProvider.getDefaultCountResId(highQuality));
                    } else {
                        result.bitmap = null;
                    }

                }
            }
            // The bitmap is applied only when a callback exists, so a result without a callback is
            // dropped silently.
            if (result.callback != null) {

                if (log.debugOn) {
                    log.debug("doInBackground: set image for imageUrl: " + result.url);
                }
                result.callback.setImageBitmap(result.bitmap);
            }
        } else {
            if(log.debugOn) {
                log.debug("Identifier mismatch, View outdated, skipping changes. current :"+( (View) result.callback).getTag()+" old : "+tag);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is notified before the load begins, after the superclass's own preparation.
        imageView.onDataChanged();
    }

}
