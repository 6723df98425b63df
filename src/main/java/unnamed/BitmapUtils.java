/*
 * Static helpers for loading, decoding, scaling, cropping, rotating and rounding Android bitmaps
 * while handling OutOfMemoryError, plus small platform, thread, screen-size, view, menu, file and
 * URL helpers. The content-URI decode opens the stream twice: a bounds-only pass fills the options
 * with the image size, calculateInSampleSize turns that into an integer downsample factor, and a
 * second pass decodes at that factor. Several decoders catch OutOfMemoryError, request a garbage
 * collection and try once more, turning a second failure into ServerMemoryException.
 * isOutOfMemoryCause later recognises that exception, or an OutOfMemoryError, anywhere in a cause
 * chain.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import de.velmevel.is.ISApplication;
import de.velmevel.is.Util;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import de.velmevel.toy.R;

import org.apache.commons.io.IOUtils;

public class BitmapUtils extends Util {

	/**
	 * The debugOn and infoOn flags gate most logging here, and many catch blocks pass the
	 * exception object to the logger only when debugOn is set.
	 */
	protected final static Logger LOG = Logger.getLogger(BitmapUtils.class);
	
	static int[] sizeBuffer = new int[2];
	
	/**
	 * Narrows a long to int, throwing instead of silently wrapping. For example, 2147483647L comes
	 * back unchanged, while 2147483648L (Integer.MAX_VALUE + 1) throws IllegalArgumentException.
	 */
	public static int toIntChecked(long value) {
        if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        return (int)value;
    } 
	
	/**
	 * Each hasX check uses >=, so it is true on the named API level and on every later one.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
	
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
	
    public static boolean hasJellyBean() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
	public static boolean hasJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
	public static boolean isPreHoneycomb() {
		return hasHoneycomb() == false;
    }
	
	/**
	 * Compares the current thread with the main looper's thread. isBackgroundThread is the exact
	 * negation of this check.
	 */
	public static boolean isMainThread2() {
		boolean result = Thread.currentThread() == Looper.getMainLooper().getThread();
		return result;
    }
	
	public static boolean isBackgroundThread() {
		boolean result = Thread.currentThread() != Looper.getMainLooper().getThread();
		return result;
    }
	
	/**
	 * Guard for code that must run on the UI thread: it throws IllegalArgumentException on any
	 * other thread.
	 */
	public static void assertMainThread() {
		if(isMainThread2() == false) {
			throw new IllegalArgumentException("must be called in MAIN thread");
		}
    }

	/**
	 * The 960 by 640 bounds go in as maxWidth and maxHeight. Only integer subsampling is applied,
	 * so the decoded bitmap can still be larger than these bounds.
	 */
	public static Bitmap loadBitmap(ContentResolver contentResolver, Uri fileUri) throws ServerMemoryException {
		return loadBitmapSized(contentResolver, fileUri, 960, 640);
	}
	
	/**
	 * Starts decodeSampledBitmap with firstCall true, so a first OutOfMemoryError gets a gc and
	 * one retry. Null comes back when decoding fails with an ordinary exception.
	 */
	public static Bitmap loadBitmapSized(ContentResolver contentResolver, Uri fileUri, int maxWidth, int maxHeight) throws ServerMemoryException {
		Bitmap bitmap = decodeSampledBitmap(true, contentResolver, fileUri, maxWidth, maxHeight);
		return bitmap;
	}
	
	
	/**
	 * Maps the EXIF orientation tag to a rotation angle of 90, 180 or 270 for use with
	 * rotateBitmap. It returns -1 for normal, missing, mirrored or unrecognised orientations, and
	 * when opening or reading the file throws.
	 */
	public static int getOrientationFromExif(String path) {
		
		if(LOG.debugOn) {
			LOG.debug("getOrientationFromExif called");
		}
		// our rotateAngle
		int rotateAngle = -1;
		
		// try to get orientation from exif
		try {
	        // ExifInterface takes a filesystem path, not a URI; getFilePath can turn a media
	        // content URI into such a path.
	        ExifInterface exif = new ExifInterface(path);
	        /**
	         * 1;Top-left
	         * 3;Bottom-right
	         * 6;Right-top
	         * 8;Left-bottom	 
	         */
	        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);	       
	        if(LOG.debugOn) {
		        LOG.info("getOrientationFromExif: image orientation exif : " + exifOrientation);
	        }
	        // Tag values 6, 3 and 8 from the list above become 90, 180 and 270. The braces on some
	        // cases only scope a block and change no fall-through.
	        switch (exifOrientation) {
		        case ExifInterface.ORIENTATION_ROTATE_90: {
		        	rotateAngle = 90;
		        	break;
		        }			        
		        case ExifInterface.ORIENTATION_ROTATE_180:
		        	rotateAngle = 180;
		        	break;
		        case ExifInterface.ORIENTATION_ROTATE_270: {
		        	rotateAngle = 270;
		        	break;
		        }
		        case ExifInterface.ORIENTATION_NORMAL:
				default: {
		        	rotateAngle = -1;
		        }
	        }

	        if(LOG.debugOn) {
		        LOG.info("Rotation Angle is : " + rotateAngle);
	        }
		} catch (Exception e) {
			if(LOG.debugOn) {
				LOG.fatalException(e.getLocalizedMessage(), e);
			}
		}
		
		return rotateAngle;
	}
	
	/**
	 * If the URI's path names an existing file, as with a file URI, that path is returned
	 * directly. Otherwise the resolver is queried for the media DATA column, and null is returned
	 * when the query yields no cursor.
	 */
	public static String getFilePath(Uri selectedImageUri, ContentResolver contentResolver) {
        String  filePath;
    	// try direct
        File filePathTest = new File(selectedImageUri.getPath());
    	if(filePathTest.exists()) {
    		filePath = filePathTest.getPath();
    	} else {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = contentResolver.query(selectedImageUri, filePathColumn, null, null, null);
			if(cursor == null) {
				return null;
			}
			try {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row of the query result is read.
				cursor.moveToFirst();
				filePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
    	}
		return filePath;
	}
	
	public static boolean hasLoadedImage(LoadingImageViewContainer container) {
		return hasImage(container.getImageView());
	}
	
	/**
	 * Ordinary exceptions are logged and give null. An OutOfMemoryError on the first call triggers
	 * gc and one recursive retry with firstCall false; an OutOfMemoryError in that retry becomes
	 * ServerMemoryException.
	 */
	public static Bitmap decodeSampledBitmap(boolean firstCall, ContentResolver contentResolver, Uri fileUri, int maxWidth, int maxHeight) throws ServerMemoryException {	    
		if(LOG.debugOn) {
			LOG.debug("decodeFile");
		}
		
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    Bitmap result = null;
	    // The stream is set to null after each close, so closeQuietly in the finally block only
	    // closes a stream that a failure left open.
	    InputStream in = null;
        
	    try{
	    	in = contentResolver.openInputStream(fileUri);
	    	// With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth
	    	// and outHeight. This consumes the stream, which is why the second pass opens a new
	    	// one.
	    	BitmapFactory.decodeStream(in, null, options);
	    	in.close();
	    	in = null;
	    	int scale = calculateInSampleSize(options, maxWidth, maxHeight);
	    	// Decode with inSampleSize
	    	final BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
	    	sampledOptions.inSampleSize = scale;
	    	in = contentResolver.openInputStream(fileUri);
	    	result = BitmapFactory.decodeStream(in, null, sampledOptions);
	    	in.close();
	    	in = null;
	    } catch (Exception e) {
	        LOG.fatalException("decodeFile: could not decode uri: " + fileUri + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	    } catch (OutOfMemoryError e) {
	    	// The stream is closed before the retry so the recursive call does not run with an
	    	// extra stream still open.
	    	IOUtils.closeQuietly(in);
	    	in = null;
	    	
	    	if(firstCall == false) {
	    		if(LOG.debugOn) {
	    			LOG.debugException("decodeFile: could not decode uri: " + fileUri + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	    		}
		        // will throw my custom ServerMemoryException
		        throw new ServerMemoryException(e);
	    	} else {
	    		if(LOG.debugOn) {
		    		LOG.debug("decodeFile: uri: " + fileUri + "got OutOfMemoryError will call gc.");
		    	}

		    	// here you can do reclamation of Bitmaps, close DB, etc
	    		if(result != null) {
	    			result.recycle();
	    		}
		    	
		    	System.gc();
				Runtime.getRuntime().gc();
				
			    // Passing firstCall false limits recursion to a single extra level.
			    result = decodeSampledBitmap(false, contentResolver, fileUri, maxWidth, maxHeight);
		    }
	    } finally {
	    	IOUtils.closeQuietly(in);
	    }
	    return result;
	}	
	
	/**
	 * Returns a new bitmap of the source rotated by rotateAngle degrees. createBitmap fits the
	 * output to the rotated bounds, so 90 or 270 swaps the sides: 400x300 becomes 300x400.
	 * Filtering smooths angles that are not multiples of 90.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int rotateAngle) {
		
		if(LOG.debugOn) {
			LOG.debug("rotateImage called");
		}
		
		Matrix matrix = new Matrix();
		
		// Setting post rotate to the given angle
		matrix.postRotate(rotateAngle);
		
		// Rotating Bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		    
		return rotatedBitmap;
	}
	
	/**
	 * Scales to exactly maxWidth by maxHeight with no aspect correction and no filtering. On an
	 * ordinary exception the input is returned unchanged; an OutOfMemoryError throws
	 * ServerMemoryException at once, with no retry.
	 */
	public static Bitmap createThumbnail(final Bitmap bigImage, int maxWidth, int maxHeight) throws ServerMemoryException {
		Bitmap result = bigImage;
		try {
			result = Bitmap.createScaledBitmap(bigImage, maxWidth, maxHeight, false);
		} catch (Exception e) {
	        LOG.fatalException("createThumbnail: could not thumbnail bigImage: " + bigImage + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	    } catch (OutOfMemoryError e) {
	        LOG.fatalException("createThumbnail: could not thumbnail bigImage: " + bigImage + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	        throw new ServerMemoryException(e);
	    }
		return result;
	}	
	
	
	/**
	 * Draws a mask into a new ARGB_8888 bitmap of the target size, then draws the input through it
	 * with SRC_IN, so only pixels inside the mask keep the input's colour. The radius is given in
	 * dp and converted with display density, so 8dp at density 2.0 gives 16px. The input is drawn
	 * unscaled at 0,0: a larger input is cropped and a smaller one leaves transparent area. On
	 * ordinary exceptions the input itself is returned.
	 */
	public static Bitmap roundCorners(Context context, final Bitmap input, 
            float cornerRadiusDP,
            int targetWidth,
            int targetHeight,
            boolean cornerTopLeft,
            boolean cornerTopRight,
            boolean cornerBottomLeft,
            boolean cornerBottomRight) throws ServerMemoryException 
    {
		Bitmap result = input;
        try {
            final Bitmap roundedImage = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(roundedImage);
            final Resources res = context.getResources();
            final float densityMultiplier = res.getDisplayMetrics().density;        

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, targetWidth, targetHeight);
            final RectF rectF = new RectF(rect);
            final float roundPx = (cornerRadiusDP * densityMultiplier);

            paint.setAntiAlias(true);
            // Clears the target to fully transparent, so pixels outside the mask stay transparent
            // after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            // Any opaque colour works for the mask, because SRC_IN uses only the mask's alpha.
            int paintColor = 0xff424242;
            paint.setColor(paintColor);
            // The rounded rectangle covers the whole target. The flagged quarter rectangles drawn
            // next paint over its rounding, so a true flag leaves that corner square.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            
            // make other corners not rounded
            if(cornerTopLeft) canvas.drawRect(0, 0, targetWidth/2, targetHeight/2, paint);
            if(cornerTopRight) canvas.drawRect(targetWidth/2, 0, targetWidth, targetHeight/2, paint);
            if(cornerBottomLeft) canvas.drawRect(0, targetHeight/2, targetWidth/2, targetHeight, paint);
            if(cornerBottomRight) canvas.drawRect(targetWidth/2, targetHeight/2, targetWidth, targetHeight, paint);
            
            // The transfer mode affects only the following drawBitmap, which uses this same paint.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(input, 0, 0, paint);

            result = roundedImage;
        } catch (Exception e) {
	        LOG.fatalException("getRoundedCornerBitmap: could not roundedCorner input: " + input + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	    } catch (OutOfMemoryError e) {
	        LOG.fatalException("getRoundedCornerBitmap: could not roundedCorner input: " + input + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	        throw new ServerMemoryException(e);
	    }
        return result;
    }
	
	/**
	 * Entry point that allows one gc and retry on OutOfMemoryError.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) throws ServerMemoryException {
		return scaleCenterCropWithRetry(true, source, newWidth, newHeight);
	}
	
	/**
	 * Scales the source to cover the new size and centres it, cropping whatever overflows.
	 * Ordinary exceptions, and Errors other than OutOfMemoryError, return the source unchanged.
	 */
	public static Bitmap scaleCenterCropWithRetry(boolean firstCall, Bitmap source, int newWidth, int newHeight) throws ServerMemoryException {
		Bitmap result = source;
		Bitmap dest = null;
		
		try {
		    int sourceWidth = source.getWidth();
		    int sourceHeight = source.getHeight();

		    // Compute the scaling factors to fit the new height and width, respectively.
		    // To cover the final image, the final scaling will be the bigger 
		    // of these two.
		    float xScale = (float) newWidth / sourceWidth;
		    float yScale = (float) newHeight / sourceHeight;
		    // The larger factor covers both sides. For 800x600 into 200x200, xScale is 0.25 and
		    // yScale about 0.333, so the scale is 0.333 and the scaled size is about 267x200.
		    float scale = Math.max(xScale, yScale);

		    // Now get the size of the source bitmap when scaled
		    float scaledWidth = scale * sourceWidth;
		    float scaledHeight = scale * sourceHeight;

		    // Let's find out the upper left coordinates if the scaled bitmap
		    // should be centered in the new size give by the parameters
		    float left = (newWidth - scaledWidth) / 2;
		    // Offsets are zero or negative. In the example above, left is about -33 and top is 0,
		    // so about 33px are cropped from each side.
		    float top = (newHeight - scaledHeight) / 2;

		    // The target rectangle for the new, scaled version of the source bitmap will now
		    // be
		    RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		    // Finally, we create a new bitmap of the specified size and draw our new,
		    // scaled bitmap onto it.
		    dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
		    // The source's config is reused for dest. A null source rect draws the whole source
		    // into targetRect, and the canvas clips anything outside dest.
		    Canvas c = new Canvas(dest);
		    c.drawBitmap(source, null, targetRect, null);
		    result = dest;
		} catch (Exception e) {
			LOG.fatalException("scaleCenterCrop: could not scale source: " + source + " ex: " + e.getMessage(), LOG.debugOn?e:null);
		} catch (OutOfMemoryError e) {
			if(firstCall == false) {
				if(LOG.debugOn) {
					LOG.debugException("scaleCenterCrop: could not scale source: " + source + " ex: " + e.getMessage() + " source.getConfig(): "  + source.getConfig() + " newWidth: "  + newWidth + " newHeight: " + newHeight, LOG.debugOn?e:null);
				}
				throw new ServerMemoryException(e);	    		
	    	} else {
	    		if(LOG.debugOn) {
		    		LOG.debug("scaleCenterCrop: got OutOfMemoryError will call gc.");
		    	}

		    	// here you can do reclamation of Bitmaps, close DB, etc
	    		if(dest != null) {
	    			dest.recycle();
	    		}
		    	
		    	System.gc();
				Runtime.getRuntime().gc();
				
			    result = scaleCenterCropWithRetry(false, source, newWidth, newHeight);
		    }
		} catch (Error e) {
			LOG.fatalException("scaleCenterCrop: could not scale source: " + source + " ex: " + e.getMessage() + " source.getConfig(): "  + source.getConfig() + " newWidth: "  + newWidth + " newHeight: " + newHeight, LOG.debugOn?e:null);
		} 
		
	    return result;
	}
	
		
	/**
	 * Fits the image inside the bounds while keeping its aspect ratio, and can upscale. For
	 * portrait or square input, maxWidth and maxHeight are swapped first. For example, 3000x4000
	 * with 960x640 becomes bounds 640x960, giving multipliers 0.2133 and 0.24; the minimum,
	 * 0.2133, yields 640x853.
	 */
	public static Bitmap createScaledAspectBitmap(final Bitmap bigImage, int maxWidth, int maxHeight) throws ServerMemoryException {
		Bitmap result = bigImage;
		try {
			if(bigImage.getWidth() <= bigImage.getHeight()) {
				int tmp = maxWidth;
				maxWidth = maxHeight;
				maxHeight = tmp;
			}
			float widthMulti = ((float)maxWidth)/((float)bigImage.getWidth());
			float heightMulti = ((float)maxHeight)/((float)bigImage.getHeight());
			float multi = Math.min(widthMulti, heightMulti);
			result = Bitmap.createScaledBitmap(bigImage, Math.round(bigImage.getWidth()*multi), Math.round(bigImage.getHeight()*multi), true);
			
		} catch (Exception e) {
	        LOG.fatalException("createScaledAspectBitmap: could not scale image: " + bigImage + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	    } catch (OutOfMemoryError e) {
	        LOG.fatalException("createScaledAspectBitmap: could not scale image: " + bigImage + " ex: " + e.getMessage(), LOG.debugOn?e:null);
	        throw new ServerMemoryException(e);
	    }
		return result;
	}
		
	
	/**
	 * Decodes the whole stream and returns null if BitmapFactory cannot decode it. On
	 * OutOfMemoryError it requests gc and calls decodeStream again on the same stream, throwing
	 * ServerMemoryException if that also runs out of memory.
	 */
	public static Bitmap decodeStream(InputStream is) throws ServerMemoryException {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
		    if(LOG.debugOn) {
	    		LOG.debug("decodeStream: got OutOfMemoryError will call gc.");
	    	}

	    	// here you can do reclamation of Bitmaps, close DB, etc
    		result = 
    				null;
    		if(result != null) {
    			result.recycle();
    		}
	    	
	    	System.gc();
			Runtime.getRuntime().gc();
    		
			try {
				result = BitmapFactory.decodeStream(is);
			} catch(OutOfMemoryError e2) {
				if(LOG.infoOn) {
					LOG.info("decodeStream: got OutOfMemoryError after called gc.");
				}
				throw new ServerMemoryException(e2);
			}
		}
		return result;
	}
	/**
	 * Same retry pattern, applied to a file path with caller-supplied options, so settings such as
	 * inSampleSize apply to both attempts.
	 */
	public static Bitmap decodeFileWithOptions(String absolutePath, BitmapFactory.Options options) throws ServerMemoryException {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeFile(absolutePath, options);
		} catch (OutOfMemoryError e) {
		    if(LOG.debugOn) {
	    		LOG.debug("decodeFile: got OutOfMemoryError will call gc. absolutePath: " + absolutePath + " options: " + options);
	    	}

	    	// here you can do reclamation of Bitmaps, close DB, etc
    		result = 
    				null;
    		if(result != null) {
    			result.recycle();
    		}
	    	
	    	System.gc();
			Runtime.getRuntime().gc();
    		
			try {
				result = BitmapFactory.decodeFile(absolutePath, options);
			} catch (OutOfMemoryError e2) {
				if(LOG.infoOn) {
					LOG.info("decodeFile: got OutOfMemoryError after called gc. absolutePath: " + absolutePath + " options: " + options);
				}
				throw new ServerMemoryException(e2);
			}
		}
		return result;

	}
	
	/**
	 * Full-resolution decode of a path with no options, with the same single gc and retry before
	 * ServerMemoryException.
	 */
	public static Bitmap decodeFile(String absolutePath) throws ServerMemoryException {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeFile(absolutePath);
		} catch (OutOfMemoryError e) {
		    if(LOG.debugOn) {
	    		LOG.debug("decodeFile: got OutOfMemoryError will call gc. absolutePath: " + absolutePath);
	    	}

	    	// here you can do reclamation of Bitmaps, close DB, etc
    		result = 
    				null;
    		if(result != null) {
    			result.recycle();
    		}
	    	
	    	System.gc();
			Runtime.getRuntime().gc();
    		
			try {
				result = BitmapFactory.decodeFile(absolutePath);
			} catch (OutOfMemoryError e2) {
				if(LOG.infoOn) {
					LOG.info("decodeFile: got OutOfMemoryError after called gc. absolutePath: " + absolutePath);
				}
				throw new ServerMemoryException(e2);
			}
		}
		return result;

	}

	/**
	 * Expects options filled by a bounds-only pass. Each ratio is rounded to nearest and the
	 * smaller one wins, so the result can exceed the bounds. For 4000x3000 within 960x640, the
	 * ratios are round(4.17)=4 and round(4.69)=5, so the factor is 4 and the output is about
	 * 1000x750. When only one side is too large, the other ratio can round to 0; for 100x700,
	 * BitmapFactory treats that 0 as 1.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int maxWidth, int maxHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > maxHeight || width > maxWidth) {
	        final int heightRatio = Math.round((float) height / (float) maxHeight);
	        final int widthRatio = Math.round((float) width / (float) maxWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Deletes a file, or a directory tree depth-first, with children removed before their
	 * directory because delete fails on a non-empty directory. It returns true when nothing is
	 * left at the path, including a path that never existed, and false for null.
	 */
	public static boolean deleteRecursively(File file) {
   		boolean success = false;
       	if(file != null) {
			if(file.exists() == false) {
				success = true;
			} else {
	    		if (file.isDirectory()) {
	    			boolean childrenDeleted = true;
	    			String[] children = file.list();
	    			// stops deleting children after the first failure
	    			for (int i = 0; i < children.length; i++) {
	    				childrenDeleted = childrenDeleted && deleteRecursively(new File(file, children[i]));
	    			}
	    		}
	    		success = file.delete();
			}
		}
        return success;
	}
	
	
	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is flushed or closed; that is
	 * left to the caller.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int bufferSize = 1024;
		byte[] bytes = new byte[bufferSize];
		for (;;) {
			int count = is.read(bytes, 0, bufferSize);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}
	
	/**
	 * The values 1 and 4 equal Configuration.SCREENLAYOUT_SIZE_SMALL and SCREENLAYOUT_SIZE_XLARGE.
	 */
	static public boolean isSmallScreen(final Context context) {
		int SCREENLAYOUT_SIZE_SMALL = 1;
		return hasScreenSize(context, SCREENLAYOUT_SIZE_SMALL);
    }
	
	static public boolean isXLargeScreen(final Context context) {
		int SCREENLAYOUT_SIZE_XLARGE = 4;
		return hasScreenSize(context, SCREENLAYOUT_SIZE_XLARGE);
    }
	
	/**
	 * Masks screenLayout down to its size bits and tests for exact equality, so a large screen
	 * counts as neither small nor xlarge.
	 */
	static public boolean hasScreenSize(final Context context, int screenSizeConstant) {
		boolean result = false;
		int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if(screenSize == screenSizeConstant) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Enables or disables every descendant view depth-first; vg's own enabled state is not
	 * changed.
	 */
	public static void setEnabledRecursive(ViewGroup vg, boolean enable) {
		for (int i = 0; i < vg.getChildCount(); i++) {
		    View child = vg.getChildAt(i);
		    child.setEnabled(enable);
		    if (child instanceof ViewGroup) {
		    	setEnabledRecursive((ViewGroup)child, enable);
		    }
		}		
	}

	
	
	public static String nullToEmpty(String input) {
		String result = input;
		if(input==null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Shows the generic error text. Any exception from Toast, such as a call from a thread without
	 * a Looper, is swallowed.
	 */
	public static void showErrorToast(Context context) {
		try {
			Toast.makeText(context, R.string.err_global, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// fail silently
		}
		
	}
	
	/**
	 * Walks the cause chain recursively. The result is true when t or any cause is a
	 * ServerMemoryException or OutOfMemoryError, and false once the chain reaches null. The empty
	 * middle branch leaves result at its initial true.
	 */
	public static boolean isOutOfMemoryCause(Throwable t) {
		boolean result = true;
		if(LOG.debugOn) {
			LOG.debug("isOutOfMemoryThrowableCause: check t: " + t);
		}
		if(t == null) {
			result = false;
		} else if(t instanceof ServerMemoryException || t instanceof OutOfMemoryError ){	
		} else {
			Throwable cause = t.getCause();
			result = isOutOfMemoryCause(cause);
		}
		return result;
	}

	/**
	 * Sets the MenuItem's visibility only if its value has changed.
	 * @param item the MenuItem to use.
	 * @param visible new value
	 */
	public static void setMenuItemVisible(MenuItem item, boolean visible) {
	    if (item != null && item.isVisible() != visible) item.setVisible(visible);
	}
	
	/**
	 * Same change-only rule as setMenuItemVisible, applied to the checked state; a null item is
	 * ignored.
	 */
	public static void setMenuItemChecked(MenuItem item, boolean checked) {
	    if (item != null && item.isChecked() != checked) item.setChecked(checked);
	}
	
	/**
	 * Returns the pixel height of the tight bounds of a fixed sample string, drawn at the app's
	 * text_size dimension in the default typeface. getDimension already returns pixels for the
	 * current density.
	 */
	public static int getContentTextHeight() {
		float textSize = ISApplication.getAppContext().getResources().getDimension(R.dimen.text_size);
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);
		Rect mBounds = new Rect();
		paint.getTextBounds("123qwertzABmcnjgyQG", 0, "123qwertzABmcnjgyQG".length(), mBounds);
		if(LOG.debugOn) {
			LOG.debug("getContentTextSize: height: " + mBounds.height());
		}
		return mBounds.height();
	}
	
	public static String buildRequestUrl(String requestUrl) {
		String specReqUrl = new String(requestUrl);
		specReqUrl = 
			isScreenDensityGreaterEq(480)
				? specReqUrl.replaceAll("\\[DEV_SPEC\\]", "@2x")
				: specReqUrl.replaceAll("\\[DEV_SPEC\\]", "");
		return Util.addGetParams(specReqUrl, 
				Pair2.of("screenDensity", Integer.valueOf(getScreenDensity())),
				Pair2.of("deviceModel", Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL),
				Pair2.of("systemName", "ANDROID"));
	}
}
