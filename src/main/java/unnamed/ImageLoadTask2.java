/*
 * Loads images on the AsyncTask framework, with a loading title and description taken from string
 * resources. The default-count resource id given to the base loader depends on whether thumbnails
 * are generated. executeWith starts the load serially on very old platforms and on the shared
 * thread pool otherwise.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.R;

public class ImageLoadTask2 extends AsyncImageLoader {

	protected static int instanceCount = 0;

	public ImageLoadTask2(boolean genetateThumbnails) {
		// The default-count resource id is chosen by ImageProvider from the same thumbnail flag
		// that is passed to the base loader.
		super(genetateThumbnails, ImageProvider.getInstance().getDefaultCountResId(genetateThumbnails));
	}

	public ImageLoadTask2() {
		this(true);
	}

	@Override
	public String getTitle() {
		return ISApplication.getAppContext().getString(R.string.progress_title_loading_pictures);
	}

	@Override
	public String getProgressText() {
		return ISApplication.getAppContext().getString(R.string.progress_descr_loading_pictures);
	}

	@SuppressLint("NewApi")
	public ImageLoadTask2 executeWith(ImageLoadTask p) {
		ImageLoadTask2 result;
		try {
			// Before Honeycomb, execute already runs tasks in parallel. Later platforms need the
			// explicit thread-pool executor to avoid the single serial executor.
			if (BitmapUtils.isPreHoneycomb()) {
				result = (ImageLoadTask2) super.execute(p);
			} else {
				result = (ImageLoadTask2) super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
			}
		} catch (Exception ex) {
			log.fatalException("execute: Could not execute this: " + this, log.debugOn ? ex : null);
			// If starting the task throws, the error is logged and the task itself is returned, so
			// callers always get a non-null task.
			result = this;
		}
		return result;
	}

}
