// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator; no registry serves
// it). Only the members this app calls: it is inflated from a layout, then setViewPager and setSnap.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of a ViewPager in a row and marks the current page with a filled dot.
 * With snap set the mark jumps when a page is selected, otherwise it follows the scrolling.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pageStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	private ViewPager viewPager;
	private boolean snap;
	private int currentPage;
	private int snapPage;
	private float pageOffset;

	/**
	 * This constructor ignores the layout attributes and uses a fixed 3dp radius and fixed
	 * colours. The library's CirclePageIndicator reads radius, colours and other settings from
	 * styled attributes.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		pageStroke.setStyle(Paint.Style.STROKE);
		pageStroke.setColor(0xFFDDDDDD);
		pageStroke.setStrokeWidth(density);
		currentFill.setStyle(Paint.Style.FILL);
		currentFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = snapPage = viewPager.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	private int getCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		snapPage = position;
		if (snap) {
			currentPage = position;
			pageOffset = 0;
		}
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int width = resolveSize(wanted, widthMeasureSpec);
		int height = resolveSize((int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (currentPage >= count) {
			currentPage = count - 1;
		}
		float step = 3 * radius;
		float rowWidth = count * 2 * radius + (count - 1) * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, radius, pageStroke);
		}
		float current = snap ? snapPage : currentPage + pageOffset;
		canvas.drawCircle(left + current * step, cy, radius, currentFill);
	}
}
