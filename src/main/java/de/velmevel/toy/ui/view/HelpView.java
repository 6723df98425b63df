/*
 * Overlays a help image on the current activity's window and places it relative to a reference
 * view named by a HelpViewDoc. The constructor finds a NotificationActivity2, adds this view to
 * the window's decor view and registers a global layout listener. On each layout pass the listener
 * checks the activity state, finds the reference view, works out an x/y position from the doc's
 * position strings and moves helpWindow there. When placement fails it hides the overlay and
 * retries every 100 ms, up to ten times. updateViews loads the image from a drawable resource or a
 * URL once the layout fields are bound, and closeInternal unregisters the listener and detaches
 * the view.
 */
package de.velmevel.toy.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

import de.velmevel.is.ISApplication;
import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.HelpViewDoc;

import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.CachedImageView;
import unnamed.DocManager;
import unnamed.HelpSection;
import unnamed.ImageProvider;
import unnamed.LifecycleState;
import unnamed.Logger;
import unnamed.NotificationActivity2;
import unnamed.Property;
import unnamed.PropertyBroadcaster;
import unnamed.PropertyChangeRecord;

/**
 * Displays Help/Hint
 */
public class HelpView extends RelativeLayout {

	/**
	 * A single broadcaster shared by every HelpView; it is only passed to the doc property below.
	 */
	protected static PropertyBroadcaster staticLogger = new PropertyBroadcaster(HelpView.class.getSimpleName());

	protected final Logger logger = Logger.getLogger(getClass());

	RelativeLayout helpContainer;
	RelativeLayout helpWindow;
	LoadingImageViewContainer helpImage;
	ViewGroup helpImageParent;
	ImageButton closeButton;


	/**
	 * Set once in the constructor; every later method reads the doc through getValue() and assumes
	 * it is non-null.
	 */
	Property<HelpViewDoc> helpViewDocProperty = new Property<HelpViewDoc>("helpWindowDoc", null, staticLogger);

	ViewGroup decorView;

	NotificationActivity2 activity;

	public HelpView(final Context context, final HelpViewDoc helpViewDoc) {
		super(context);
		helpViewDocProperty.setValue(helpViewDoc);

		// The context is tried first, then the manager's current activity; if neither is a
		// NotificationActivity2 the constructor throws before touching the window.
		if (getContext() instanceof NotificationActivity2) {
			activity = (NotificationActivity2) getContext();
		} else if (AAndroidResManager.getI().getCurrentActivity() instanceof NotificationActivity2) {
			activity = (NotificationActivity2) AAndroidResManager.getI().getCurrentActivity();
		}

		if (activity == null)
			throw new IllegalStateException("activity is null");

		this.decorView = (ViewGroup) activity.getWindow().getDecorView();
		// The listener is registered before addView, but it ignores every pass until this view's
		// parent is the decor view.
		this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		// Inserts just below the decor view's last child; for example, with two children it lands
		// at index 1. The listener later calls bringToFront once a position is valid.
		this.decorView.addView(this, decorView.getChildCount() - 1);
	}

	final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		// retryCount is only ever incremented, so the ten retries are shared across this view's
		// whole lifetime, not counted per failure streak.
		private final int maxRetries = 10;
		private int retryCount = 0;

		@Override
		@SuppressLint("NewApi")
		public void onGlobalLayout() {
			try {
				if (HelpView.this.getParent() != HelpView.this.decorView) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: HelpView.this.getParent() != viewDecor");
					return;
				}
				if (!BitmapUtils.isVisible(HelpView.this)) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: !Util.isVisible(HelpView.this)");
					return;
				}

				// A finishing or destroyed activity closes the overlay without handing the doc to
				// DocManager. Any other state that is not RESUME only hides the container and uses
				// no retry.
				if (activity.getState() == LifecycleState.FINISHING || activity.getState() == LifecycleState.DESTROY) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: activity in state: " + activity.getState() + " -> closeInternal.");
					closeInternal();
					return;
				}
				if (activity.getState() != LifecycleState.RESUME) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: activity in state: " + activity.getState() + " -> abrot.");
					BitmapUtils.setVisibility(helpContainer, false);
					return;
				}

				// The reference id is looked up by resource name. A null name, or a lookup that
				// yields 0, makes helpWindow itself the reference.
				int refViewId = helpViewDocProperty.getValue().getReferenceViewId() == null ? 0 : ISApplication
						.getResourceId(helpViewDocProperty.getValue().getReferenceViewId());

				View referenceView = refViewId == 0 ? helpWindow : activity.findViewById(refViewId);

				if (referenceView == null || !BitmapUtils.isVisible(referenceView)) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: referenceView == null || !Util.isVisible(referenceView)");
					scheduleRetry();
					return;
				}
				activity.prepareShowHelp(HelpSection.HelpViewDoc, HelpView.this, referenceView);

				int[] refViewPos = new int[2];
				int posX;
				String xPos = helpViewDocProperty.getValue().getPositionX();
				String yPos = helpViewDocProperty.getValue().getPositionY();

				referenceView.getLocationOnScreen(refViewPos);
				posX = refViewPos[0];
				int posY = refViewPos[1];

				// Worked example: reference at x=300, width 100, helpWindow width 200. LEFT gives
				// 300-200+50=150, putting the window's right edge on the reference's centre. RIGHT
				// gives 350, putting its left edge there. Null or CENTER centres the window on the
				// decor view. Any other string keeps the reference's left edge.
				if ("LEFT".equals(xPos)) {
					posX -= helpWindow.getWidth();
					posX += referenceView.getWidth() / 2;
				} else if (xPos == null || "CENTER".equals(xPos)) {
					posX = decorView.getWidth() / 2 - helpWindow.getWidth() / 2;
				} else if ("RIGHT".equals(xPos)) {
					posX += referenceView.getWidth() / 2;
				}

				// TOP lifts the position by helpImage's height, not helpWindow's. BOTTOM places it
				// under the reference, and null or CENTER centres it vertically. Other values keep
				// the reference's top edge.
				if ("TOP".equals(yPos)) {
					posY -= helpImage.getHeight();
				} else if (yPos == null || "CENTER".equals(yPos)) {
					posY = decorView.getHeight() / 2 - helpWindow.getHeight() / 2;
				} else if ("BOTTOM".equals(yPos)) {
					posY += referenceView.getHeight();
				}

				// On XXHIGH or denser screens, a negative position shrinks the shown bitmap to 75%
				// before retrying, for example 400x300 to 300x225. Each further retry shrinks it
				// again.
				if (posX < 0 || posY < 0) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: posX < 0 || posY < 0" + " posY: " + posY + " posX: " + posX);
					if (BitmapUtils.isScreenDensityGreaterEq(DisplayMetrics.DENSITY_XXHIGH)) {
						Drawable working = helpImage.getImageView().getDrawable();
						if (working instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) working).getBitmap();
							final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75),
									(int) (bitmap.getHeight() * 0.75), true);
							helpImage.setImageBitmap(resizedBitmap);
						}
					}
					scheduleRetry();
					return;
				}
				// Running past the decor view's right or bottom edge only retries; no resizing is
				// done in this case.
				if (posX + helpWindow.getWidth() > decorView.getWidth() || posY + helpWindow.getHeight() > decorView.getHeight()) {
					if (logger.debugOn)
						logger.debug("onGlobalLayout: posX+helpWindow.getWidth() > viewDecor.getWidth() || posY +helpWindow.getHeight() > viewDecor.getHeight()"
								+ " posY: " + posY + " posX: " + posX);
					scheduleRetry();
					return;
				}
				if (logger.debugOn)
					logger.debug("onGlobalLayout: posY: " + posY + " posX: " + posX + " helpImgContainer.height: "
							+ helpImage.getHeight() + " helpImgContainer.width: " + helpImage.getWidth()
							+ " helpImgContainer.hasImage: " + BitmapUtils.hasLoadedImage(helpImage) + " helpViewDoc.id: "
							+ helpViewDocProperty.getValue().getId());
				final int _x = posX;
				final int _y = posY;

				if (ViewHelper.getX(helpWindow) != _x)
					ViewHelper.setX(helpWindow, _x);
				if (ViewHelper.getY(helpWindow) != _y)
					ViewHelper.setY(helpWindow, _y);

				// Below API 11 the position is also written into the layout margins, so that the
				// layout itself places the window at x/y.
				if (android.os.Build.VERSION.SDK_INT < 11) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpWindow.getLayoutParams();
					if (params.leftMargin != _x)
						params.leftMargin = _x;
					if (params.topMargin != _y)
						params.topMargin = _y;
					helpWindow.setLayoutParams(params);
				}
				// The container becomes visible only after a position that fits inside the decor
				// view.
				BitmapUtils.setVisibility(helpContainer, true);

				if (decorView.indexOfChild(HelpView.this) != decorView.getChildCount() - 1) {
					bringToFront();
				}

			} catch (Exception e) {
				// Any exception ends the pass silently. The listener stays registered, so the next
				// layout pass tries again.
				e.printStackTrace();
			}
		}

		// Hides the container and re-runs the listener after 100 ms using this view's handler.
		// Once the ten retries are used, it closes through closeInternal, so the doc is not passed
		// to DocManager.
		private void scheduleRetry() {
			if (retryCount >= maxRetries) {
				if (logger.debugOn)
					logger.debug("startRefViewNotFoundRetryIfNeeded: closeInternal");
				closeInternal();
			} else {
				if (logger.debugOn)
					logger.debug("startRefViewNotFoundRetryIfNeeded: start counter");
				BitmapUtils.setVisibility(helpContainer, false);
				++retryCount;
				getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								globalLayoutListener.onGlobalLayout();
							}
						}, 100);
			}
		}
	};

	/**
	 * A drawable resource name takes precedence. If it resolves to 0, a fatal log is written and
	 * the URL branch is still used when a URL is present.
	 */
	void updateViews() {
		if (logger.debugOn)
			logger.debug("updateViews: enter helpViewDoc: " + helpViewDocProperty.getValue().getHelpResId());
		int helpResId = 0;

		if (helpViewDocProperty.getValue().getHelpResId() != null) {
			helpResId = ISApplication.getResourceDrawableId(helpViewDocProperty.getValue().getHelpResId());
			if (helpResId == 0)
				logger.fatal("updateViews: helpResId '" + helpViewDocProperty.getValue().getHelpResId() + "' not found");
		}

		if (helpResId != 0) {
			helpImage.setImageResource(helpResId);

			if ("TOP".equals(helpViewDocProperty.getValue().getPositionY())) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpImageParent.getLayoutParams();
				if (logger.debugOn)
					logger.debug("updateViews: update layoutParams.bottomMargin: " + params.bottomMargin);
				// Doubles the image parent's bottom margin on each call, for example 8 to 16, so
				// repeated calls keep growing it.
				params.bottomMargin *= 2;
				helpImageParent.setLayoutParams(params);
				if (logger.debugOn)
					logger.debug("updateViews: DONE update layoutParams.bottomMargin: " + params.bottomMargin);
			}

		} else if (helpViewDocProperty.getValue().getHelpResUrl() != null) {
			String url = BitmapUtils.buildRequestUrl(helpViewDocProperty.getValue().getHelpResUrl());
			if (logger.debugOn)
				logger.debug("updateViews: load HelpResUrl: " + url);
			// The image parent stays hidden until a bitmap arrives.
			BitmapUtils.setVisibility(helpImageParent, false);
			// Waits for the first loading-flag change that reports not loading, removes itself so
			// it runs once, then forces a placement pass with the final image size.
			helpImage.getLoadingProperty().addListener(new AppPropertyListener() {

				@Override
				public void propertyChange(final PropertyChangeRecord evt) {
					if (logger.debugOn)
						logger.debug("updateViews$propertyChange: event: " + evt);

					if (helpImage.isLoading())
						return;
					helpImage.getLoadingProperty().removeListener(this);

					globalLayoutListener.onGlobalLayout();
				}
			});
			ImageProvider.getInstance().createStringLoader(url, new CachedImageView(helpImage) {
				@Override
				public void setImageBitmap(Bitmap bm) {
					// A null bitmap counts as a failed load and closes through onCloseRequest,
					// which also passes the doc to DocManager.
					if (bm == null) {
						// loading failed
						onCloseRequest(helpImage);
						return;
					}

					BitmapUtils.setVisibility(helpImageParent, true);
					// On XXHIGH or denser screens the downloaded bitmap is enlarged by 1.5, for
					// example 200x100 to 300x150.
					if (BitmapUtils.isScreenDensityGreaterEq(DisplayMetrics.DENSITY_XXHIGH))
						bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 1.5), (int) (bm.getHeight() * 1.5), true);

					if ("TOP".equals(helpViewDocProperty.getValue().getPositionY())) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpImageParent.getLayoutParams();
						if (logger.debugOn)
							logger.debug("setImageBitmap: update layoutParams.bottomMargin: " + params.bottomMargin);
						params.bottomMargin *= 2;
						helpImageParent.setLayoutParams(params);
						if (logger.debugOn)
							logger.debug("setImageBitmap: DONE update layoutParams.bottomMargin: " + params.bottomMargin);
					}
					// delegate
					super.setImageBitmap(bm);
				}
			}, false);
		} else {
			// neither res, nor url
			logger.fatal("updateViews: !helpResId '" + helpViewDocProperty.getValue().getHelpResId() + "' !HelpResUrl: '"
					+ helpViewDocProperty.getValue().getHelpResUrl() + "'");
		}
	}

	/**
	 * The user-facing close path. Unlike the lifecycle and retry paths, it also hands the doc to
	 * DocManager.process after the view is removed.
	 */
	public void onCloseRequest(View v) {
		if (logger.debugOn)
			logger.debug("onCloseRequest: helpViewDoc: " + helpViewDocProperty.getValue().getId());
		closeInternal();
		DocManager.getInstance().process(helpViewDocProperty.getValue());
	}

	@SuppressLint("NewApi")
	private void closeInternal() {
		if (logger.debugOn)
			logger.debug("closeInternal: helpViewDoc: " + helpViewDocProperty.getValue().getId());
		try {
			// The removal method was renamed in API 16. Failures here are only logged, so the view
			// is still hidden and removed.
			if (android.os.Build.VERSION.SDK_INT >= 16)
				decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			else
				decorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		} catch (Exception e) {
			if (logger.debugOn)
				logger.debugException("closeInternal: ex: " + e.getMessage(), e);
		}
		setVisibility(View.GONE);
		decorView.removeView(HelpView.this);
	}

	// SHOW HELP TOOLTIP EXTENSION---------------------------------------------

	public static boolean isHelpViewShowing(Activity activity) {
		// True while any view with the help_overlay id is in the decor tree; that id belongs to
		// the container that HelpView_ inflates.
		return activity.getWindow().getDecorView().findViewById(R.id.help_overlay) != null;
	}
}
