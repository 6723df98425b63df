/*
 * Uploads images in the background to S3 storage. Each image is first written to a local JPEG
 * file, then uploaded under a key derived from its URL. Results whose fromCache flag is set are
 * also scaled by their byte counts and uploaded to url as a thumbnail before the 960x640 scaled
 * image goes to fallbackUrl. Progress is published in quarter steps per image, and listener
 * callbacks fire around each stage. When the task finishes or is cancelled, every result's
 * listener is notified and, for failed results, the stored exception is logged. setMessage
 * marshals onto the main thread before it touches the progress dialog.
 */
package unnamed;

import de.velmevel.toy.R;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.model.ObjectMetadata;

import de.velmevel.is.ISApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class ImageUploadTask extends ProgressTask<ImageLoadResult, ImageLoadResult[]> {

	/**
	 * Last percentage received by updateProgress; it is shown after the message text.
	 */
	protected Integer progress;
	protected String message;
	/**
	 * The Handler binds to the looper of the thread that builds the task, so setMessage only
	 * reaches the main thread if the task is constructed there.
	 */
	protected Handler handler = new Handler();

	@Override
	protected ImageLoadResult[] doInBackground(ImageLoadResult... p) {
		return processImages(p);
	}

	@Override
	protected void onCancelled(ImageLoadResult[] result) {
		handleCancelled(result);
	}

	@Override
	protected void onPostExecute(ImageLoadResult[] result) {
		notifyResults(result);
	}

	/**
	 * Each image is worth 100 / count percent, and each save and each upload adds a quarter of
	 * that. Compound assignment to the int truncates, so with 2 cached images the value runs 12,
	 * 24, 36, 48 after the first. An empty array gives Infinity per image, but the loop never
	 * runs.
	 */
	protected ImageLoadResult[] processImages(ImageLoadResult... p) {
		ImageLoadResult[] result = p;
		int count = result.length;
		double progress = 100.0 / (double) count;
		int progressInt = 0;
		for (ImageLoadResult task : result) {
			if (task.listener != null) {
				task.listener.onStart(this);
			}
			try {
				// Only results marked fromCache get the extra thumbnail save and upload to url.
				if (task.fromCache) {
					if (task.listener != null) {
						task.listener.onDownloadFinished(this, task);
					}
					Bitmap thumbBitmap = BitmapUtils.createScaledAspectBitmap(task.bitmap, task.downloadedBytes, task.totalBytes);
					if (task.listener != null) {
						task.listener.onDecodeStarted(this, task);
					}

					File localThumbFile = ImageLoadTask2.localFileFor(task.url);
					if (logger.debugOn) {
						logger.debug("doInBackground: localThumbFile: " + localThumbFile);
					}
					saveLocal(thumbBitmap, localThumbFile);
					progressInt += progress / 4.0;
					publishProgress(progressInt);
					if (task.listener != null) {
						task.listener.onDecodeFinished(this, task);
					}
					uploadFile(localThumbFile, task.url);
					progressInt += progress / 4.0;
					publishProgress(progressInt);
				}
				// Every result, including ones from cache, is scaled to 960x640 and uploaded to
				// fallbackUrl.
				task.bitmap = BitmapUtils.createScaledAspectBitmap(task.bitmap, 960, 640);
				if (task.listener != null) {
					task.listener.onLoadFailed(this, task);
				}
				File localFile = ImageLoadTask2.localFileFor(task.fallbackUrl);
				if (logger.debugOn) {
					logger.debug("doInBackground: localFile: " + localFile);
				}
				saveLocal(task.bitmap, localFile);
				progressInt += progress / 4.0;
				publishProgress(progressInt);
				if (task.listener != null) {
					task.listener.onLoadCancelled(this, task);
				}
				uploadFile(localFile, task.fallbackUrl);
				progressInt += progress / 4.0;
				publishProgress(progressInt);

			} catch (Exception ex) {
				// A failure is stored on that result and the loop goes on, so one bad image does
				// not stop the others.
				logger.fatalException("doInBackground: ex: " + ex.getMessage(), logger.debugOn ? ex : null);
				task.exception = ex;
				if (task.listener != null) {
					task.listener.onDownloadStarted(this, task);
				}
			}
		}
		return result;
	}

	protected void saveLocal(Bitmap bitmap, File localFile) throws IOException {
		if (logger.debugOn) {
			logger.debug("saveLocal: file: " + localFile);
		}
		// An existing file is only logged; FileOutputStream then truncates and overwrites it.
		if (localFile.exists()) {
			logger.fatal("saveLocal: local file must not exist. file: " + localFile);
		}
		FileOutputStream out = new FileOutputStream(localFile);
		try {
			// JPEG at quality 100. The stream is closed in finally even when compressing or
			// flushing throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	protected void uploadFile(File localFile, URL fallbackUrl) throws FileNotFoundException {
		if (logger.debugOn) {
			logger.debug("upload: file: " + localFile + " to url: " + fallbackUrl);
		}
		FileInputStream fis = new FileInputStream(localFile);
		try {
			ObjectMetadata metaData = new ObjectMetadata();
			// Content length and type are set from the local file, so the file must be fully
			// written before the upload starts.
			metaData.setContentLength(localFile.length());
			metaData.setContentType("image/jpeg");
			String key = ImageProvider.getInstance().getUrlString(fallbackUrl);
			S3Storage.getInstance().uploadObject(key, fis, metaData);
		} finally {
			try {
				// A failure while closing is ignored so that it cannot hide the result of the
				// upload.
				fis.close();
			} catch (Exception ex) {
				// be quiet
			}
		}
	}

	/**
	 * onComplete is sent for every result, even one with an exception, so listeners must check
	 * task.exception themselves.
	 */
	protected void notifyResults(ImageLoadResult[] result) {
		super.onPostExecute(result);
		for (ImageLoadResult task : result) {
			if (task.exception != null) {
				logger.fatalException("onPostExecute: load faild imageUrl: " + task.fallbackUrl + " exception: " + task.exception, logger.debugOn
						? task.exception
						: null);
				if (task.listener != null) {
					task.listener.onDownloadStarted(this, task);
				}
			}
			if (logger.debugOn) {
				logger.debug("onPostExecute: set image for imageUrl: " + task.fallbackUrl);
			}
			if (task.listener != null) {
				task.listener.onComplete(this, task);
			}
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public String getTitle() {
		return ISApplication.getAppContext().getString(R.string.progress_title_loading_pictures);
	}

	@Override
	protected void updateProgress(Integer... values) {
		super.updateProgress(values);
		progress = values[0];
	}

	public void setMessage(final String message) {

		// Called from a background thread, setMessage re-posts itself through the handler and does
		// its work only on the main thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					setMessage(message);
				}
			});
		} else {
			this.message = message;
			if (this.message != null) {
				if (progressDialog != null && progressDialog.isShowing()) {
					// Shows the new text with the last published percentage, which is "null"
					// before any progress update.
					progressDialog.setMessage(getProgressText() + ": " + progress + "%");
				}
			}
		}
	}

	@Override
	public String getProgressText() {
		return this.message != null ? this.message : ISApplication.getAppContext().getString(R.string.progress_descr_loading_pictures);
	}

	protected void handleCancelled(ImageLoadResult[] result) {
		super.onCancelled(result);
		// The cancelled result can be null, and then no listener is notified.
		if (result != null) {
			for (ImageLoadResult task : result) {
				if (task.exception != null) {
					logger.fatalException("onCancelled: load faild imageUrl: " + task.fallbackUrl + " exception: " + task.exception, logger.debugOn
							? task.exception
							: null);
					if (task.listener != null) {
						task.listener.onDownloadStarted(this, task);
					}
				}
				if (logger.debugOn) {
					logger.debug("onCancelled: set image for imageUrl: " + task.fallbackUrl);
				}

				if (task.listener != null) {
					task.listener.onDownloadProgress(this, task);
				}
			}
		}
	}

}
