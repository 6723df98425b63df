/*
 * Profile thumbnail target that forwards a bitmap to CachedImageView only while the holder is
 * still bound to the position captured at creation, so recycled rows keep the right user's
 * picture.
 */
package unnamed;

import android.graphics.Bitmap;

class ProfileImageView extends CachedImageView {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final int position;

    ProfileImageView(ContentEntryAdapter adapter, UpdateListener listener, ContentViewHolder holder, int position) {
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
