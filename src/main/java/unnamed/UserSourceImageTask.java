/*
 * Runs the normal stream-based load first, then fills every request still without a bitmap with
 * the user's bitmap or avatar from ImageProvider, and caches it.
 */
package unnamed;

import de.velmevel.toy.domain.IUser;

public class UserSourceImageTask extends InputStreamImageTask {

	protected IUser user;

	public UserSourceImageTask(boolean useThumbnailIfPossible, int cnt, IUser user) {
		super(useThumbnailIfPossible);
		this.user = user;
		setDefaultImageId(cnt);
	}

	@Override
	protected ImageLoadTask[] loadImages(ImageLoadTask... p) {
		ImageLoadTask[] result = super.loadImages(p);
		for (ImageLoadTask task : result) {
			// Only requests that the base loader left without a bitmap are retried.
			if(task.bitmap == null) {
				if (useThumbnail) {
					task.bitmap = ImageProvider.getInstance().loadUserBitmap(user);
				} else {
					task.bitmap = ImageProvider.getInstance().loadAvatar(user);
				}
				if (task.bitmap != null) {
					cacheImage(task.url, task.bitmap);
					// A successful fallback clears any error the base load recorded, so the result
					// counts as a success.
					task.exception = null;
				}
			}
		}
		return result;
	}

}
