package unnamed;

import android.graphics.Bitmap;

/**
 * Image load callback that hands everything on to the view it wraps. Subclasses override
 * setImageBitmap to decide whether the loaded bitmap still belongs to the view (e.g. a recycled
 * list row).
 */
public class CachedImageView implements UpdateListener {

	protected final UpdateListener target;

	public CachedImageView(UpdateListener target) {
		this.target = target;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		target.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadComplete(ImageLoadTask task) {
		target.onLoadComplete(task);
	}

	@Override
	public void onDataChanged() {
		target.onDataChanged();
	}
}
