// Stand-in for eu.janmuller.android.simplecropimage.CropImage (simple-crop-image-lib; no registry
// serves it). Only the members this app calls: the extra names and the activity itself.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image file named by IMAGE_PATH without asking: the largest centred part with the
 * aspect ASPECT_X:ASPECT_Y, scaled to OUTPUT_X by OUTPUT_Y when SCALE is set (enlarged only with
 * SCALE_UP_IF_NEEDED). The result is written back to the same file as JPEG and the activity
 * finishes with RESULT_OK and IMAGE_PATH in the result intent; on failure with RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";

	/** Longest side the image is decoded with before cropping. */
	private static final int MAX_DECODE_SIZE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra(IMAGE_PATH);
		Bitmap cropped = null;
		try {
			cropped = path == null ? null : crop(path, intent);
			if (cropped != null) {
				save(cropped, path);
				Intent result = new Intent();
				result.putExtra(IMAGE_PATH, path);
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot crop " + path, e);
			setResult(RESULT_CANCELED);
		} finally {
			if (cropped != null) {
				cropped.recycle();
			}
		}
		finish();
	}

	private Bitmap crop(String path, Intent intent) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = source.getHeight();

		// the largest centred rectangle with the requested aspect
		Rect area = new Rect(0, 0, width, height);
		int aspectX = intent.getIntExtra(ASPECT_X, 0);
		int aspectY = intent.getIntExtra(ASPECT_Y, 0);
		if (aspectX > 0 && aspectY > 0) {
			int cropWidth = width;
			int cropHeight = width * aspectY / aspectX;
			if (cropHeight > height) {
				cropHeight = height;
				cropWidth = height * aspectX / aspectY;
			}
			int left = (width - cropWidth) / 2;
			int top = (height - cropHeight) / 2;
			area.set(left, top, left + cropWidth, top + cropHeight);
		}

		int outWidth = area.width();
		int outHeight = area.height();
		int outputX = intent.getIntExtra(OUTPUT_X, 0);
		int outputY = intent.getIntExtra(OUTPUT_Y, 0);
		if (intent.getBooleanExtra(SCALE, false) && outputX > 0 && outputY > 0
				&& (intent.getBooleanExtra(SCALE_UP_IF_NEEDED, false) || (outputX <= outWidth && outputY <= outHeight))) {
			outWidth = outputX;
			outHeight = outputY;
		}

		Bitmap part = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
		Bitmap result = part;
		if (outWidth != area.width() || outHeight != area.height()) {
			result = Bitmap.createScaledBitmap(part, outWidth, outHeight, true);
		}
		if (part != source && part != result) {
			part.recycle();
		}
		if (source != result) {
			source.recycle();
		}
		return result;
	}

	private void save(Bitmap bitmap, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG compression failed");
			}
		} finally {
			out.close();
		}
	}
}
