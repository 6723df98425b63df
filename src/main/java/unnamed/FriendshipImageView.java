/*
 * Image callback for one friendship row. It applies a loaded bitmap only while the row's holder
 * still shows the position it was created for, and drops bitmaps for rows rebound since.
 */
package unnamed;

import android.graphics.Bitmap;

class FriendshipImageView extends CachedImageView {
	final FriendshipAdapter owner;
	private final int position;
	private final FriendshipViewHolder holder;

	FriendshipImageView(FriendshipAdapter owner,
			UpdateListener listener, int position, FriendshipViewHolder holder)
	{
		super(listener);
		this.owner = owner;
		this.position = position;
		this.holder = holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		if (position == holder.position)
			super.setImageBitmap(bitmap);
	}

}
