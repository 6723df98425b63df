/*
 * Thumbnail target used when metadata is already stored. It writes the bitmap straight into the
 * holder's image container, and only if the holder is still at the captured position.
 */
package unnamed;

import android.graphics.Bitmap;

class YoutubeThumbnailView extends CachedImageView {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final int position;

    YoutubeThumbnailView(ContentEntryAdapter adapter, UpdateListener listener, ContentViewHolder holder, int position) {
        super(listener);
        this.adapter = adapter;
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
