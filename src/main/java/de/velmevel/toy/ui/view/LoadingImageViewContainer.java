/*
 * Wraps an image view and an optional progress bar, with a Boolean loadingProperty deciding
 * whether the bar shows. onDataChanged sets loading to true and clears the image, and
 * setImageBitmap, setImageResource and clearImage set it back to false. While attached, the
 * container listens to its own property: it shows the bar when loading and sets it to GONE
 * otherwise, posting to the view's handler when off the main thread. onFinishInflate picks the
 * image view, button and bar from the direct children, unless an image view id was given.
 */
package de.velmevel.toy.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.ImageLoadTask;
import unnamed.Logger;
import unnamed.Property;
import unnamed.PropertyBroadcaster;
import unnamed.PropertyChangeRecord;
import unnamed.Styleables;
import unnamed.UpdateListener;

/**
 * 
 * a view with an imageView to which an image is set. also draws a
 * progressbar while loading
 */
@SuppressLint("NewApi")
public class LoadingImageViewContainer extends RelativeLayout implements AppPropertyListener, UpdateListener {

	protected Logger logger = Logger.getLogger(getClass());

	protected PropertyBroadcaster viewLogger = new PropertyBroadcaster(this);
	protected Property<Boolean> loadingProperty = new Property<Boolean>("loadingProperty", false, viewLogger);

	protected ImageView imageView;

	/**
	 * -1 means no explicit image view id; the image view is then found by scanning the children.
	 */
	protected int imageViewId = -1;

	protected ProgressBar progressBar;

	public LoadingImageViewContainer(Context context) {
		super(context);
	}

	public LoadingImageViewContainer(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public LoadingImageViewContainer(Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

    private void readAttributes(Context context, AttributeSet as) {
		// The first styleable attribute holds an id name, which is resolved to an id in the app's
		// package.
		TypedArray a = context.obtainStyledAttributes(as, Styleables.LoadingImageViewContainer);
		String temp = a.getString(0);
		if (temp != null)
			imageViewId = getResources().getIdentifier(temp, "id", context.getPackageName());
		a.recycle();

	}

    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener only exists while attached, so the bar is synced here to any change made
		// while detached.
		getLoadingProperty().addListener(this);

		if (progressBar == null) {
			if (logger.debugOn)
				logger.debug("onAttachedToWindow: no progressBar");
			return;
		}

		int visible = loadingProperty.getValue() ? View.VISIBLE : View.GONE;
		if (progressBar.getVisibility() == visible) {
			if (logger.debugOn)
				logger.debug("onAttachedToWindow: old progressBar Visibility equal to new");
			return;
		}

		if (logger.debugOn)
			logger.debug("onAttachedToWindow: set progressBar visible: " + visible);
		progressBar.setVisibility(visible);
	}

    @Override
	protected void onDetachedFromWindow() {
		getLoadingProperty().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageBitmap(final Bitmap bitmap) {
		if (logger.debugOn)
			logger.debug("setImageBitmap: enter imageView: " + imageView + " imageView.visible: "
					+ (imageView != null && imageView.getVisibility() == View.VISIBLE) + " bm: " + bitmap);

		if (imageView != null) {
			// Off the main thread the call is reposted to the main thread, and the
			// loading flag is cleared there.
			if (BitmapUtils.isBackgroundThread()) {
					// Prefers the view's own handler and falls back to the main looper when the
					// view is detached.
					Handler handler = imageView.getHandler();
					if (handler == null)
						handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							LoadingImageViewContainer.this.setImageBitmap(bitmap);
						}
					});
				return;
			} else {
				imageView.setImageBitmap(bitmap);
			}
			
		}
		// Only writes false when the flag is set, so listeners are not notified needlessly.
		if (loadingProperty.getValue() == true) {
			loadingProperty.setValue(false);
		}
	}

	public void setImageResource(int resId) {
		assert isLoading() == true;
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
		// Unlike setImageBitmap, this always writes false and does so on the calling thread.
		loadingProperty.setValue(false);
	}

	public Boolean isLoading() {
		return loadingProperty.getValue();
	}

	public Property<Boolean> getLoadingProperty() {
		return loadingProperty;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

        ImageButton btnView = null;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
			// With no explicit id, the last plain ImageView child wins. ImageButtons are kept
			// aside and used as the image view only when no ImageView is found. The last
			// ProgressBar child becomes the bar.
			if (imageViewId == -1 && childAt instanceof ImageView && !(childAt instanceof ImageButton))
				imageView = (ImageView) childAt;
			else if (childAt instanceof ImageButton)
				btnView = (ImageButton) childAt;
			else if (childAt instanceof ProgressBar)
				progressBar = (ProgressBar) childAt;

		}
		if (imageViewId != -1)
			imageView = (ImageView) findViewById(imageViewId);
		if (imageView == null && btnView != null) {
			imageView = btnView;
		}
	}

	@Override
	public void propertyChange(final PropertyChangeRecord evt) {
		if (evt.getPropertyName().equals(getLoadingProperty().getName())) {
			if (progressBar == null) {
				if (logger.debugOn)
					logger.debug("propertyChange: no progressBar");
				return;
			}

			final int visible = loadingProperty.getValue() ? View.VISIBLE : View.GONE;
			if (progressBar.getVisibility() == visible) {
				if (logger.debugOn)
					logger.debug("propertyChange: old progressBar Visibility equal to new");
				return;
			}
			// Without a handler, meaning the view is detached, the change is dropped;
			// onAttachedToWindow resyncs the bar later.
			if (getHandler()==null) {
			   if (logger.debugOn) logger.debug("propertyChange: getHandler is null");
			   return;
			}
			if (BitmapUtils.isMainThread2()) {
				if (logger.debugOn)
					logger.debug("propertyChange: set progressBar visible: " + visible);

				progressBar.setVisibility(visible);
			} else
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (logger.debugOn)
							logger.debug("propertyChange: set progressBar visible: " + visible);

						progressBar.setVisibility(visible);
					}
				});
		}
	}

	@Override
	public void onDataChanged() {
		// Marks loading before clearing, so the bar appears. Off the main thread with no handler,
		// the old image stays.
		getLoadingProperty().setValue(true);
		if (imageView != null) {
			if (BitmapUtils.isMainThread2())
				imageView.setImageBitmap(null);
			else if (getHandler() != null)
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(null);
					}
				});
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageButton getBtnView() {
		// Throws ClassCastException when the image view is a plain ImageView.
		return (ImageButton) imageView;
	}

	public void setImageViewID(int id) {
		this.imageViewId = id;
		if (imageViewId != -1)
			imageView = (ImageView) findViewById(imageViewId);
	}

	public void setImageViewBackground(Drawable d) {
		if (imageView != null) {
			if (BitmapUtils.hasJellyBean())
				imageView.setBackground(d);
			else
				imageView.setBackgroundDrawable(d);
		}
	}

	@Override
	public void setBackgroundResource(int resource) {
		// Background calls are redirected to the image view, so they do nothing until it is bound.
		if (imageView != null)
			imageView.setBackgroundResource(resource);
	}

	@Override
	public Drawable getBackground() {
		return imageView == null ? null : imageView.getBackground();
	}

	public void clearImage() {
        // Ends loading, hiding the bar, and then drops any drawable.
        if (getLoadingProperty().getValue() == true) {
			getLoadingProperty().setValue(false);
		}
		if (imageView != null) {
			if (getImageView().getDrawable() != null) {
				imageView.setImageDrawable(null);
			}
		}
	}
	
	@Override
	public void onLoadComplete(ImageLoadTask task) {
	}

}
