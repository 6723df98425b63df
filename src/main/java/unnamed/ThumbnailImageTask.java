/*
 * Loads one user's picture for each request: a cached thumbnail or image first, then the user's
 * bitmap or avatar from ImageProvider, which is then cached. Failures are stored on each request
 * rather than thrown, and progress is published once per request.
 */
package unnamed;

import de.velmevel.toy.domain.IUser;

public class ThumbnailImageTask extends InputStreamImageTask {

	protected IUser user;

	public ThumbnailImageTask(boolean useThumbnail, int cnt, IUser user) {
		super(useThumbnail);
		this.user = user;
		// cnt is passed on as the default image id for the loader.
		setDefaultImageId(cnt);
	}

	@Override
	protected ImageLoadTask[] loadImages(ImageLoadTask... p) {
		// Each request adds 100 / count to the progress, truncated to an int; with 3 requests the
		// published values are 33, 66, 99.
		ImageLoadTask[] result = p;
		int count = result.length;
		double progress = 100.0 / (double) count;
		int progressInt = 0;
		for (ImageLoadTask task : result) {
			try {
				if (task.url != null) {
					if (log.isDebugEnabled()) {
						// With debug logging on, the worker thread is named after the URL being
						// loaded, which makes it easy to spot in thread dumps.
						Thread.currentThread().setName(task.url.toString());
					}
				}

				progressInt += progress;
				// In thumbnail mode the cached thumbnail is tried first, then the cached full
				// image.
				if (useThumbnail) {
					task.bitmap = getCachedThumbnail(task.url);
					if (task.bitmap != null) {
						if (log.infoOn) {
							log.info("doInBackground: loading thumnail image from cache " + task.url);
						}
					} else {
						task.bitmap = getCachedImage(task.url);
					}
				} else {
					task.bitmap = getCachedImage(task.url);
				}
				if (task.bitmap != null) {
					publishProgress(progressInt);
				} else {
					// Every request in the batch falls back to the same user, so each one gets
					// that user's bitmap or avatar.
					if (useThumbnail) {
						task.bitmap = ImageProvider.getInstance().loadUserBitmap(user);
					} else {
						task.bitmap = ImageProvider.getInstance().loadAvatar(user);
					}
					if (task.bitmap != null) {
						cacheImage(task.url, task.bitmap);
					} else {
						// If no bitmap was found, the exception records the missing image for this
						// user, and progress is still published.
						task.exception = new Exception("no userSource image found for user: " + user);
					}
					publishProgress(progressInt);
				}

			} catch (Exception ex) {
				task.exception = ex;
			} catch (Error er) {
				// Errors such as running out of memory are wrapped into an Exception so that the
				// failure is recorded for this request only.
				task.exception = new Exception(er.getMessage(), er);
			}
		}
		return result;
	}

}
