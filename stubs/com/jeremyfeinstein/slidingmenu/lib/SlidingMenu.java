// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu library; no registry
// serves it). Only the members this app calls (MainActivity).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Puts an activity's views (the content) above a left menu and a right (secondary) menu. Showing a
 * menu slides the content aside until only behindOffset pixels of it remain visible; tapping that
 * visible strip slides it back. Menus are opened from code only (touch mode "none", which is what
 * the app sets). While a menu slides in it is darkened by the fade degree.
 */
public class SlidingMenu extends FrameLayout {

	/** setMode: only the left menu. */
	private static final int LEFT = 0;
	/** setMode: only the right menu. */
	private static final int RIGHT = 1;
	/** attachToActivity: the whole window (with the action bar) slides. */
	private static final int SLIDING_WINDOW = 0;

	private static final int SLIDE_DURATION = 250;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryMenuFrame;
	private final FrameLayout contentFrame;
	private final Paint fadePaint = new Paint();

	private int mode = LEFT;
	private int behindOffset;
	private float fadeDegree;
	/** Where the content is now: > 0 left menu visible, < 0 right menu visible. */
	private float contentOffset;
	/** 1 left menu, -1 right menu, 0 content: what is showing or being slid to. */
	private int showing;
	private ValueAnimator slideAnimator;
	private boolean closeOnTouchUp;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryMenuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame);
		addView(secondaryMenuFrame);
		addView(contentFrame);
		menuFrame.setVisibility(View.INVISIBLE);
		secondaryMenuFrame.setVisibility(View.INVISIBLE);
		fadePaint.setColor(0xff000000);
	}

	/**
	 * @param mode 0 left menu, 1 right menu, 2 both
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Menus of this stand-in open from code only, which is touch mode 2 (none); other touch modes
	 * are treated the same.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/**
	 * @param offset pixels of the content that stay visible while a menu is showing
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/**
	 * @param degree how dark (0..1) a menu is when it starts to slide in
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Moves the activity's views into this menu's content and puts the menu in their place.
	 *
	 * @param slideStyle 0 the whole window slides (with the action bar), 1 only the content view
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("SlidingMenu is already attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (slideStyle == SLIDING_WINDOW) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			if (decorChild.getBackground() == null && background != 0) {
				decorChild.setBackgroundResource(background);
			}
			contentFrame.addView(decorChild);
			decor.addView(this);
		} else {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			while (content.getChildCount() > 0) {
				View child = content.getChildAt(0);
				content.removeViewAt(0);
				contentFrame.addView(child);
			}
			if (background != 0) {
				contentFrame.setBackgroundResource(background);
			}
			content.addView(this);
		}
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		view.setVisibility(menuFrame.getVisibility());
		menuFrame.addView(view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenuFrame.removeAllViews();
		view.setVisibility(secondaryMenuFrame.getVisibility());
		secondaryMenuFrame.addView(view);
	}

	public boolean isMenuShowing() {
		return showing == 1;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == -1;
	}

	public void showMenu(boolean animate) {
		if (mode != RIGHT) {
			slideTo(1, animate);
		}
	}

	public void showSecondaryMenu(boolean animate) {
		if (mode != LEFT) {
			slideTo(-1, animate);
		}
	}

	public void showContent(boolean animate) {
		slideTo(0, animate);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(int side, boolean animate) {
		showing = side;
		if (slideAnimator != null) {
			ValueAnimator running = slideAnimator;
			slideAnimator = null;
			running.cancel();
		}
		float target = side * getMenuWidth();
		if (!animate || getWidth() == 0) {
			setContentOffset(target);
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(contentOffset, target);
		animator.setDuration(SLIDE_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (slideAnimator == animation) {
					setContentOffset((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (slideAnimator == animation) {
					slideAnimator = null;
				}
			}
		});
		slideAnimator = animator;
		animator.start();
	}

	private void setContentOffset(float offset) {
		contentOffset = offset;
		contentFrame.setTranslationX(offset);
		setMenuVisibility(menuFrame, offset > 0 ? View.VISIBLE : View.INVISIBLE);
		setMenuVisibility(secondaryMenuFrame, offset < 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	/** The menu view itself is shown and hidden too: menus watch their own visibility (MenuListView). */
	private static void setMenuVisibility(FrameLayout frame, int visibility) {
		frame.setVisibility(visibility);
		if (frame.getChildCount() > 0) {
			frame.getChildAt(0).setVisibility(visibility);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menuFrame.measure(menuWidth, exactHeight);
		secondaryMenuFrame.measure(menuWidth, exactHeight);
		contentFrame.measure(exactWidth, exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int menuWidth = Math.max(0, width - behindOffset);
		menuFrame.layout(0, 0, menuWidth, height);
		secondaryMenuFrame.layout(width - menuWidth, 0, width, height);
		contentFrame.layout(0, 0, width, height);
		if (changed && slideAnimator == null) {
			// keep an open menu open at the new size
			setContentOffset(showing * menuWidth);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child != contentFrame && child.getVisibility() == View.VISIBLE && getMenuWidth() > 0) {
			float open = Math.min(1f, Math.abs(contentOffset) / getMenuWidth());
			int alpha = (int) (fadeDegree * (1 - open) * 255);
			if (alpha > 0) {
				fadePaint.setAlpha(alpha);
				canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
			}
		}
		return more;
	}

	/**
	 * While a menu shows, a touch on the visible strip of the content closes the menu and goes no
	 * further.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (showing == 0) {
			return false;
		}
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			closeOnTouchUp = isOnContent(ev.getX());
		}
		return closeOnTouchUp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!closeOnTouchUp) {
			return false;
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			closeOnTouchUp = false;
			showContent(true);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			closeOnTouchUp = false;
		}
		return true;
	}

	private boolean isOnContent(float x) {
		return x >= contentOffset && x < getWidth() + contentOffset;
	}
}
