/*
 * Lets an activity pick an image from the camera or gallery, a YouTube video or an iTunes track,
 * and turns the returned activity result into a PickResult. Each request starts an activity with a
 * fixed request code (0 camera, 1 gallery, 2 YouTube search, 3 iTunes search, 5 crop), and the
 * caller passes its onActivityResult data to onActivityResult or handleResult, which dispatch on
 * that code. The camera and crop steps share one temp file held on the singleton, so the result
 * must come back to the same instance that started the request. Errors are collected in the
 * PickResult and usually shown in an alert.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import de.velmevel.toy.activity.content.ITunesSearchActivity;
import de.velmevel.toy.activity.content.YoutubeSearchActivity;
import de.velmevel.toy.domain.ContentType;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPicker {

	protected final Logger log = Logger.getLogger(getClass());
	protected static ContentPicker instance;
	/**
	 * Lazily named by getTempFile and cleared by deleteTempFile; shared by the camera capture,
	 * gallery copy and crop steps across activity round trips.
	 */
	private File tempFile = null;

	/**
	 * Lazily created shared instance; it has to be the same object across a request and its
	 * result, because tempFile lives on it.
	 */
	public static ContentPicker getInstance() {
		if (instance == null) {
			instance = new ContentPicker();
		}
		return instance;
	}

	/**
	 * Offers a choice dialog: the positive button starts the camera with request code 0, the
	 * negative one the gallery picker with request code 1. A failure to show the dialog is only
	 * logged.
	 */
	public void onImageRequest(final Activity activity) {
		if (log.debugOn) {
			log.debug("onImageRequest: enter");
		}

		try {
			MessageDialogListener alertListener = new MessageDialogListener() {
				@Override
				public void onShown(Object id) {
				}

				@Override
				public void onPositiveClick() {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into the temp file, which handleCameraImage and the crop
					// path later read back by the same File.
					Uri outputFileUri = Uri.fromFile(getTempFile());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					// With return-data false and EXTRA_OUTPUT set, the picture is expected in the
					// temp file rather than as a bitmap extra.
					intent.putExtra("return-data", false);
					activity.startActivityForResult(intent, 0);
				}

				@Override
				public void onNegativeClick() {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(photoPickerIntent, 1);
				}

				@Override
				public boolean isCancelable() {
					return true;
				}

				@Override
				public String getPositiveText() {
					return activity.getString(R.string.camera_btn);
				}

				@Override
				public String getNegativeText() {
					return activity.getString(R.string.album_btn);
				}
			};

			DialogHelper.getInstance().showDialog(activity.getString(R.string.title_pick_image),
					activity.getString(R.string.msg_pick_image), alertListener, false);
		} catch (Exception e) {
			log.fatalException("error display user alert: " + e.getMessage(), log.debugOn ? e : null);
		}
	}

	/**
	 * Names the file once with the current millisecond time on external storage and returns that
	 * same File on each call until deleteTempFile resets it.
	 */
	protected File getTempFile() {
		if (tempFile == null) {
			tempFile = new File(Environment.getExternalStorageDirectory(),
					"temp_content_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		}
		return tempFile;
	}

	protected void deleteTempFile() {
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
		// Cleared even when nothing was deleted, so the next request gets a freshly named file.
		tempFile = null;
	}

	public void onYoutubeRequest(final Activity activity) {
		if (log.debugOn) {
			log.debug("onYoutubeRequest: enter");
		}

		activity.startActivityForResult(new Intent(activity, YoutubeSearchActivity.class), 2);
	}

	public void onMusikRequest(final Activity activity) {
		if (log.debugOn) {
			log.debug("onMusikRequest: enter");
		}

		activity.startActivityForResult(new Intent(activity, ITunesSearchActivity.class), 3);
	}

	/**
	 * Always works on a fresh default PickResult (960x640 bounds, fromCamera false), so images
	 * from request 0 or 1 are loaded directly and never cropped; callers that want cropping or
	 * other bounds call handleResult with their own PickResult.
	 */
	public PickResult onActivityResult(final Activity activity, int requestCode, int resultCode, Intent returnedIntent) {
		if (log.debugOn) {
			log.debug("onActivityResult: requestCode: " + requestCode + " returnedIntent: " + returnedIntent);
		}

		PickResult result = new PickResult();

		return handleResult(activity, requestCode, resultCode, returnedIntent, result);
	}

	/**
	 * With RESULT_OK the request code is dispatched. RESULT_CANCELED returns the result untouched
	 * and shows no alert. Any other result code shows the error alert, and so does an errorMessage
	 * set by a handler; image requests are alerted by handleImageCapture itself.
	 */
	public PickResult handleResult(final Activity activity, int requestCode, int resultCode,
			Intent returnedIntent, PickResult result) {
		if (log.debugOn) {
			log.debug("onActivityResult: requestCode: " + requestCode + " returnedIntent: " + returnedIntent);
		}

		boolean errorOccurred = false;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0: {
					handleImageCapture(activity, requestCode, resultCode, returnedIntent, result);
				}
				break;
				case 1: {
					handleImageCapture(activity, requestCode, resultCode, returnedIntent, result);
				}
				break;
				case 2: {
					handleYoutubeResult(activity, returnedIntent, result);
				}
				break;
				case 3: {
					handleItunesResult(activity, returnedIntent, result);
				}
				break;
				case 5: {
					handleImageCapture(activity, requestCode, resultCode, returnedIntent, result);
				}
				break;
				// An unknown request code with RESULT_OK leaves the result untouched and
				// errorMessage null, so no alert follows.
				default:
					if (log.infoOn) {
						log.info("onActivityResult: unknown requestCode: " + requestCode);
					}
					break;
			}

			if (result.errorMessage != null && requestCode != 0 && requestCode != 1 && requestCode != 5) {
				errorOccurred = true;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (log.debugOn) {
				log.debug("onActivityResult: CANCELED requestCode: " + requestCode + " returnedIntent: " +
						returnedIntent);
			}
		} else {
			errorOccurred = true;
		}

		if (errorOccurred) {
			result = showErrorAlert(activity, result);
		}

		return result;
	}

	public PickResult handleImageCapture(final Activity activity, int requestCode, int resultCode,
			Intent returnedIntent, PickResult result) {
		if (log.debugOn) {
			log.debug("onActivityResultImageCapture: requestCode: " + requestCode +
					" returnedIntent: " + returnedIntent);
		}

		// handleResult only calls this with RESULT_OK; the else branch covers direct callers
		// passing another result code.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// With fromCamera true the camera picture goes to the crop activity (request 5)
				// and is not loaded here; the result returned has no image yet.
				if (requestCode == 0) {
					// Take new image
					if (result.fromCamera) {
						startImageCrop(activity, returnedIntent, result, Uri.fromFile(getTempFile()));
						return result;
					} else {
						handleCameraImage(activity, returnedIntent, result);
					}
				} else if (1 == requestCode) {
					// Picking image from gallery
					if (!result.fromCamera) {
						handleGalleryImage(activity, returnedIntent, result);
					} else {
						// copy the picked image into the temp file and crop it from there
						InputStream inputStream = null;
						FileOutputStream fileOutputStream = null;
						try {
							inputStream = activity.getContentResolver().openInputStream(returnedIntent.getData());
							fileOutputStream = new FileOutputStream(getTempFile());
							BitmapUtils.copyStream(inputStream, fileOutputStream);

							// Closed before starting the crop so the copied file is complete on
							// disk when the crop activity reads it; the finally block closes both
							// streams again and ignores any exception from that.
							inputStream.close();
							fileOutputStream.close();

							startImageCrop(activity, returnedIntent, result, Uri.fromFile(getTempFile()));
							return result;
						} catch (IOException e2) {
							log.fatalException("onActivityResultImage: Error retrieving photo!", log.debugOn ? e2 :
									null);
							// The half-written temp file is removed and the result is returned
							// with no errorMessage, so no alert is shown for this failure.
							deleteTempFile();
							return result;
						} finally {
							try {
								inputStream.close();
								fileOutputStream.close();
							} catch (Exception e3) {
							}
						}
					}
				} else if (5 == requestCode) {
					// cropped
					handleImageCrop(activity, returnedIntent, result);
				} else {
					// Any request code other than 0, 1 and 5 shows the alert at once, using
					// whatever errorMessage the result already holds.
					result = showErrorAlert(activity, result);
					return result;
				}
			} catch (Exception e) {
				// Exceptions thrown by handleImageCrop, handleGalleryImage or the crop setup end
				// up here and become an error title and message on the result.
				log.fatalException("onActivityResultImage: ex: " + e.getMessage(), log.debugOn ? e : null);

				// A title already set by the caller is kept; only a missing one gets the image
				// error title.
				if (result.title == null) {
					result.title = activity.getString(R.string.error_image_title);
				}

				// Out-of-memory failures get a toast and return before the dialog below.
				// errorMessage is still set for the caller; the toast is the only notice.
				if (BitmapUtils.isOutOfMemoryCause(e)) {
					if (result.errorMessage == null) {
						result.errorMessage = activity.getString(R.string.msg_server_memory_error);
					}
					BitmapUtils.showErrorToast(activity);
					return result;
				}

				if (result.errorMessage == null) {
					result.errorMessage = activity.getResources().getString(R.string.error_image_message);
				}
			}

			// Also catches handlers that set errorMessage without throwing, such as
			// handleGalleryImage or handleCameraImage finding no image.
			if (result.errorMessage != null) {
				result = showErrorAlert(activity, result);
			}
		} else {
			result = showErrorAlert(activity, result);
		}

		return result;
	}

	/**
	 * Requires a returned intent with extras and an image-path extra, and throws for each missing
	 * piece so handleImageCapture turns the failure into an error message. The bitmap is read from
	 * the temp file, not from the returned path, within 320x320 bounds.
	 */
	protected void handleImageCrop(final Activity activity, Intent returnedIntent, PickResult result) throws Exception {
		if (log.debugOn) {
			log.debug("onActivityResultImageCrop: result: " + result + " returnedIntent: " + returnedIntent);
		}
		if (returnedIntent == null) {
			throw new Exception("returned intent is null");
		}

		Bundle extras = returnedIntent.getExtras();
		if (extras == null) {
			throw new Exception("onActivityResultImageCrop: extras are null!");
		}

		String path = returnedIntent.getStringExtra("image-path");
		if (log.debugOn) {
			log.debug("onActivityResultImageCrop: crop returned path: " + path + " tmpfilepath: " +
					getTempFile().getPath());
		}

		if (path == null) {
			throw new Exception("onActivityResultImageCrop: No cropped Image returned");
		}

		// startImageCrop passed the temp file's path as image-path, so the cropped output is
		// expected there; the returned path is only checked for null.
		result.image = BitmapUtils.loadBitmapSized(activity.getContentResolver(), Uri.fromFile(getTempFile()), 320, 320);

		if (result.image == null) {
			throw new Exception("onActivityResultImageCrop: !decodeFile");
		}
	}

	/**
	 * Aspect ratio and output size both come from the result's bounds; with the default 960x640
	 * the crop is held at 3:2 and scaled to 960x640. Request code 5 routes the crop result back
	 * through handleImageCapture to handleImageCrop.
	 */
	protected void startImageCrop(final Activity activity, Intent returnedIntent, PickResult result, Uri fileUri) {
		if (log.debugOn) {
			log.debug("onActivityResultImageDoCrop: result: " + result + " returnedIntent: " + returnedIntent);
		}

		Intent in = new Intent(activity, CropImage.class);
		in.putExtra("image-path", fileUri.getPath());
		in.putExtra("scale", true);

		in.putExtra("aspectX", result.maxWidth);
		in.putExtra("aspectY", result.maxHeight);

		in.putExtra("outputX", result.maxWidth);
		in.putExtra("outputY", result.maxHeight);

		in.putExtra("scale", true);
		in.putExtra("scaleUpIfNeeded", true);

		activity.startActivityForResult(in, 5);
	}

	/**
	 * Loads the picked image within the result's bounds and turns it upright by its EXIF
	 * orientation. On success contentType becomes Image; when no bitmap comes back, errorMessage
	 * is set instead.
	 */
	protected void handleGalleryImage(final Activity activity, Intent returnedIntent, PickResult result)
			throws ServerMemoryException {
		Uri selectedImage = returnedIntent.getData();
		if (log.debugOn) {
			log.debug("onActivityResult: selectedImage: " + selectedImage);
		}

		int maxWidthResult = result.maxWidth;
		int maxHeightResult = result.maxHeight;
		int orientation = BitmapUtils.getOrientationFromExif(BitmapUtils.getFilePath(selectedImage, activity.getContentResolver()));
		// A quarter-turn rotation is applied after loading, so the bounds are swapped first; with
		// 960x640 and orientation 90, loadBitmapSized gets 640x960.
		if (orientation == 90 || orientation == 270) {
			if (log.debugOn) {
				log.debug("onActivityResult: image rotation: " + orientation);
			}
			maxWidthResult = result.maxHeight;
			maxHeightResult = result.maxWidth;
		}

		result.image = BitmapUtils.loadBitmapSized(activity.getContentResolver(), selectedImage, maxWidthResult, maxHeightResult);

		// Any positive orientation is rotated, including 180, which needs no bound swap.
		if (orientation > 0) {
			if (log.debugOn) {
				log.debug("onActivityResult: image rotation: " + orientation);
			}

			result.image = BitmapUtils.rotateBitmap(result.image, orientation);
		}

		if (result.image == null) {
			log.fatal("onActivityResult: image is null. imageReturnedIntent: " + returnedIntent +
					" imageReturnedIntent.extras: " + returnedIntent.getExtras().keySet());
			result.errorMessage = activity.getResources().getString(R.string.error_image_message);
		} else {
			result.contentType = ContentType.Image;
		}
	}

	/**
	 * Tries three sources in order: the temp file the camera wrote, a Bitmap in the data extra
	 * scaled by createThumbnail, then the URI in the returned intent. The finally block sets
	 * contentType to Image whenever some source gave a bitmap, and it always deletes the temp
	 * file, also on the early return.
	 */
	protected void handleCameraImage(final Activity activity, Intent returnedIntent, PickResult result) {
		try {
			try {
				Uri tempFile = Uri.fromFile(getTempFile());
				result.image = BitmapUtils.loadBitmapSized(activity.getContentResolver(), tempFile, result.maxWidth,
						result.maxHeight);

				if (result.image != null) {
					int rotation = BitmapUtils.getOrientationFromExif(BitmapUtils.getFilePath(tempFile, activity.getContentResolver()));
					if (rotation > 0) {
						result.image = BitmapUtils.rotateBitmap(result.image, rotation);
					}
					// This return still runs the outer finally, which marks the result as an image
					// and deletes the temp file.
					return;
				}
			} catch (Exception e) {
				log.fatalException(
						"onActivityResultImageCapture: error getting image from tmp path. ex: " + e.getMessage(),
						log.debugOn ? e : null);
				// An out-of-memory failure shows a toast but still falls through to the other
				// sources.
				if (BitmapUtils.isOutOfMemoryCause(e)) {
					BitmapUtils.showErrorToast(activity);
				}
			}

			// The data extra is read only when the intent and its extras exist; anything other
			// than a Bitmap goes to the URI fallback.
			Object extraParam = returnedIntent == null || returnedIntent.getExtras() == null ? null :
					returnedIntent.getExtras().get("data");
			if (extraParam != null && extraParam instanceof Bitmap) {
				try {
					Bitmap bitmap = (Bitmap) extraParam;
					result.image = BitmapUtils.createThumbnail(bitmap, result.maxWidth, result.maxHeight);
				} catch (Exception e) {
				}
			} else {
				// no bitmap in the extras, fall back to the returned uri
				Uri selectedImage = returnedIntent == null ? null : returnedIntent.getData();
				if (selectedImage == null) {
					log.fatal("onActivityResult: selectedImage is null. " + "imageReturnedIntent: " + returnedIntent +
							" imageReturnedIntent.extras.data: " +
							(returnedIntent == null ? "returnedIntent==null" :
									returnedIntent.getExtras().get("data")));

					result.errorMessage = activity.getResources().getString(R.string.error_image_message);

				} else {
					try {
						result.image = BitmapUtils.loadBitmapSized(activity.getContentResolver(), selectedImage, result.maxWidth,
								result.maxHeight);
					} catch (Exception e) {
					}
				}
			}
			// Reached when none of the sources produced a bitmap; errorMessage is set, which makes
			// handleImageCapture show the alert.
			if (result.image == null) {
				log.fatal("onActivityResult: image is null. " + "imageReturnedIntent: " + returnedIntent +
						" imageReturnedIntent.extras: " +
						(returnedIntent == null ? "returnedIntent==null" : returnedIntent.getExtras().keySet()));
				result.errorMessage = activity.getResources().getString(R.string.error_image_message);
			}
		} finally {
			if (result.image != null) {
				result.contentType = ContentType.Image;
			}

			deleteTempFile();
		}
	}

	/**
	 * Parses the JSON string the iTunes search activity put in its result extras and marks the
	 * content as ItunesMusik. A parse failure puts the parser's message in errorMessage, a missing
	 * extra the music picker message; with request code 3, handleResult then shows the alert.
	 */
	protected void handleItunesResult(final Activity activity, Intent returnedIntent, PickResult result) {
		if (log.infoOn) {
			log.info("onActivityResult: itunes search returned");
		}
		String jsonStr = returnedIntent.getExtras().getString(ITunesSearchActivity.ITUNES_AUDIO_EXTRA);
		if (log.debugOn) {
			log.debug("onActivityResult: jsonStr: " + jsonStr);
		}

		if (jsonStr != null) {
			try {
				result.itunesJson = new JSONObject(jsonStr);
				result.contentType = ContentType.ItunesMusik;
			} catch (JSONException e) {
				result.errorMessage = e.getMessage();
			}
		} else {
			result.errorMessage = activity.getResources().getString(R.string.error_music_picker_message);
		}
	}

	/**
	 * Same flow as handleItunesResult for the YouTube search extra: parsed JSON and
	 * ContentType.YouTube on success, errorMessage otherwise, alerted by handleResult for request
	 * code 2.
	 */
	protected void handleYoutubeResult(final Activity activity, Intent returnedIntent, PickResult result) {
		String jsonStr = returnedIntent.getExtras().getString(YoutubeSearchActivity.YOUTUBE_VIDEO_EXTRA);
		if (log.debugOn) {
			log.debug("onActivityResult: jsonStr: " + jsonStr);
		}

		if (jsonStr != null) {
			try {
				result.youtubeJson = new JSONObject(jsonStr);
				result.contentType = ContentType.YouTube;
			} catch (JSONException e) {
				result.errorMessage = e.getMessage();
			}
		} else {
			result.errorMessage = activity.getResources().getString(R.string.error_video_picker_message);
		}
	}

	/**
	 * Shows a one-button dialog with the result's title, or the common error title when it is
	 * null, and its errorMessage. A NotificationException is swallowed, and the same result object
	 * is returned unchanged.
	 */
	protected PickResult showErrorAlert(final Activity activity, PickResult result) {
		try {

			AlertOptions alertListener = new AlertOptions() {

				@Override
				public String getPositiveText() {
					return activity.getResources().getString(R.string.ok_btn);
				}
			};
			DialogHelper.getInstance().showDialog(
					result.title == null ?
							activity.getResources().getString(R.string.error_common_title) : result.title,
					result.errorMessage, alertListener);
		} catch (NotificationException e) {
		}
		return result;
	}

}
