/*
 * Image target for entry attachments that passes a loaded bitmap to CachedImageView only while the
 * holder still shows the position captured at creation, so a recycled row never gets another
 * entry's image.
 */
package unnamed;

import android.graphics.Bitmap;

class ContentImageView extends CachedImageView {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final int position;

    ContentImageView(ContentEntryAdapter adapter, UpdateListener listener, ContentViewHolder holder, int position) {
        super(listener);
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (holder.position == position) {
            super.setImageBitmap(bitmap);
        }
    }
}
