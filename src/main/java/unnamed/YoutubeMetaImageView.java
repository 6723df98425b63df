/*
 * Thumbnail target for metadata fetched by YoutubeMetaCallback. It writes the bitmap straight into
 * the holder's image container instead of calling CachedImageView's setter, and only while the
 * holder shows the captured position.
 */
package unnamed;

import android.graphics.Bitmap;

class YoutubeMetaImageView extends CachedImageView {

    final YoutubeMetaCallback callback;

    private final ContentViewHolder holder;
    private final int position;

    YoutubeMetaImageView(YoutubeMetaCallback callback, UpdateListener listener, ContentViewHolder holder, int position) {
        super(listener);
        this.callback = callback;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (holder.position == position) {
            holder.imageContainer.setImageBitmap(bitmap);
        }
    }
}
