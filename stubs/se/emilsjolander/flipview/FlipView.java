// Stand-in for se.emilsjolander.flipview.FlipView (no registry serves that library).
// Written from this app's callers and subclasses (DynamicFlipView, FlipEndlessView, DiaryActivity,
// GlowOverFlipEffect, ...). The subclasses use the member names of the build the app was made with
// (a(), a(int), b(), c(), d(), e(), l(), m(), fields I, J, K, L, M, Q, R, T, ...), so they are kept.
// The over-flip effects, OverFlipMode and the listeners live in the app's package `unnamed`.
package se.emilsjolander.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import unnamed.OnPageFlippedListener;
import unnamed.OverFlipEffect;
import unnamed.OverFlipEffectFactory;
import unnamed.OverFlipMode;
import unnamed.pj;

/**
 * Shows the items of a ListAdapter one page at a time and flips between them, by dragging or
 * from code. Page i sits at flip distance i * 180; a distance between two pages shows the fold
 * between them. The previous, current and next page views are children (K, L, M).
 */
public class FlipView extends FrameLayout {

	private static final String TAG = "FlipView";

	/** Flip distance of one page. */
	private static final float PAGE_DISTANCE = 180f;

	/** Duration of a flip over one whole page, in ms. */
	private static final int PAGE_FLIP_DURATION = 300;

	/** Debug logging. */
	protected boolean o;

	/** Follows the adapter: d() on change, e() on invalidation. */
	protected DataSetObserver p = new DataSetObserver() {
		@Override
		public void onChanged() {
			d();
		}

		@Override
		public void onInvalidated() {
			e();
		}
	};

	/** Flips vertically (true) or horizontally. */
	protected boolean u = true;
	/** A drag is flipping the pages. */
	protected boolean v;
	/** Flipping by touch is enabled. */
	protected boolean x = true;
	/** The current gesture may still start a flip. */
	protected boolean y;
	/** Touch slop in pixels. */
	protected int z;
	/** Last touch position. */
	protected float B, C;
	/** Id of the pointer that drags. */
	protected int D = MotionEvent.INVALID_POINTER_ID;

	/** Views of pages that left the screen. */
	protected Recycler H = new Recycler();
	/** The adapter; public because page classes of subclasses read it. */
	public ListAdapter I;
	/** Number of pages. */
	protected int J;
	/** Previous, current and next page. */
	protected pj K, L, M;
	/** Flip distance. */
	protected float Q = -1;
	/** Current page, -1 for none. */
	protected int R = -1;
	/** Adapter id of the current page. */
	protected long T = -1;

	private OnPageFlippedListener onFlipListener;
	private OverFlipEffect overFlipEffect;
	private boolean overFlipping;
	private View emptyView;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private ValueAnimator flipAnimator;
	/** Last page the listener was told about. */
	private int flippedPage = -1;

	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	private final Rect firstHalf = new Rect();
	private final Rect secondHalf = new Rect();
	private final Paint shadePaint = new Paint();

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		a();
	}

	/**
	 * Sets the view up; called from the constructor.
	 */
	protected void a() {
		K = new pj();
		L = new pj();
		M = new pj();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		z = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		shadePaint.setColor(0xff000000);
		overFlipEffect = OverFlipEffectFactory.create(this, OverFlipMode.GLOW);
		setWillNotDraw(false);
	}

	/**
	 * @return true when the pages flip vertically
	 */
	public boolean m() {
		return u;
	}

	public void setOverFlipMode(OverFlipMode mode) {
		overFlipEffect = OverFlipEffectFactory.create(this, mode);
	}

	public void setOnFlipListener(OnPageFlippedListener listener) {
		onFlipListener = listener;
	}

	public ListAdapter getAdapter() {
		return I;
	}

	public int getPageCount() {
		return J;
	}

	public int getCurrentPage() {
		return R;
	}

	/**
	 * The view is shown instead of the pages while the adapter has none.
	 */
	public void setEmptyView(View view) {
		emptyView = view;
		l();
	}

	public void setAdapter(ListAdapter adapter) {
		if (I != null) {
			I.unregisterDataSetObserver(p);
		}
		endFlip();
		removeAllViews();
		I = adapter;
		c();
		if (adapter != null) {
			I.registerDataSetObserver(p);
			H.a(I.getViewTypeCount());
			H.a();
		}
		R = -1;
		Q = -1;
		setFlipDistance(0);
		flippedPage = R;
		l();
	}

	/**
	 * Sets the page count from the adapter.
	 */
	protected void c() {
		J = I == null ? 0 : I.getCount();
	}

	/**
	 * The adapter's data changed: the pages are built again, staying on the current page if it
	 * still exists.
	 */
	protected void d() {
		endFlip();
		int page = R;
		c();
		b();
		R = -1;
		Q = -1;
		if (page < 0) {
			page = 0;
		} else if (page > J - 1) {
			page = Math.max(0, J - 1);
		}
		setFlipDistance(page * PAGE_DISTANCE);
		l();
	}

	/**
	 * The adapter's data is no longer valid: kept views are dropped and the pages built again.
	 */
	protected void e() {
		H.a();
		d();
	}

	/**
	 * Shows the empty view instead of this view while there are no pages.
	 */
	protected void l() {
		if (emptyView == null) {
			return;
		}
		boolean empty = I == null || J == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/**
	 * Takes the page views off the screen and keeps them for reuse.
	 */
	protected void b() {
		recyclePage(K);
		recyclePage(L);
		recyclePage(M);
	}

	private void recyclePage(pj page) {
		if (page.d) {
			if (page.a != null) {
				removeView(page.a);
				H.put(page.a);
			}
			page.d = false;
		}
	}

	/**
	 * Fills a page slot with the view for the given position.
	 */
	protected void a(pj page, int position) {
		page.b = position;
		page.c = position;
		page.a = getPageView(page.b, page.c);
		page.d = true;
	}

	/**
	 * Builds the view for a page; position is the page, index the adapter item shown on it.
	 */
	public View getPageView(int position, int index) {
		int viewType = I.getItemViewType(index);
		View convertView = viewType < 0 ? null : H.take(viewType);
		View view = I.getView(index, convertView, this);
		H.built(view, viewType);
		return view;
	}

	/**
	 * Moves to the given flip distance and shows the pages around it.
	 */
	protected void setFlipDistance(float distance) {
		if (getPageCount() < 1) {
			Q = 0;
			R = -1;
			T = -1;
			b();
			return;
		}
		if (distance == Q) {
			return;
		}
		Q = distance;
		int page = Math.round(Q / PAGE_DISTANCE);
		if (R != page) {
			R = page;
			T = I.getItemId(R);
			b();
			if (R > 0) {
				a(K, R - 1);
				addView(K.a);
			}
			if (R >= 0 && R < getPageCount()) {
				a(L, R);
				addView(L.a);
			}
			if (R < getPageCount() - 1) {
				a(M, R + 1);
				addView(M.a);
			}
		}
		invalidate();
	}

	/**
	 * Flips to the page at once.
	 */
	public void a(int page) {
		if (getPageCount() < 1) {
			return;
		}
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		if (o) {
			Log.d(TAG, "flipTo " + page);
		}
		endFlip();
		setFlipDistance(page * PAGE_DISTANCE);
		flipped();
	}

	/**
	 * Flips to the page at once.
	 */
	public void flipToPage(int page) {
		a(page);
	}

	/**
	 * Goes back to the first page, with a flip animation when smooth is set.
	 */
	public void resetPage(boolean smooth) {
		if (smooth) {
			smoothFlipTo(0);
		} else {
			a(0);
		}
	}

	/**
	 * Flips to the page with an animation; the listener hears of it when it ends.
	 */
	private void smoothFlipTo(int page) {
		if (getPageCount() < 1) {
			return;
		}
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		endFlip();
		float target = page * PAGE_DISTANCE;
		if (Q == target) {
			setFlipDistance(target);
			flipped();
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(Q, target);
		animator.setDuration((long) Math.max(50, Math.min(3 * PAGE_FLIP_DURATION,
				Math.abs(target - Q) / PAGE_DISTANCE * PAGE_FLIP_DURATION)));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (flipAnimator == animation) {
					setFlipDistance((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (flipAnimator == animation) {
					flipAnimator = null;
					flipped();
				}
			}
		});
		flipAnimator = animator;
		animator.start();
	}

	/**
	 * Stops a running flip animation where it is.
	 */
	private void endFlip() {
		if (flipAnimator != null) {
			ValueAnimator animator = flipAnimator;
			flipAnimator = null;
			animator.cancel();
		}
	}

	/**
	 * Tells the listener when the view settled on another page.
	 */
	private void flipped() {
		if (R >= 0 && R != flippedPage) {
			flippedPage = R;
			final int page = R;
			final long id = T;
			// posted, so a listener set right after the adapter still hears of the first page
			post(new Runnable() {
				@Override
				public void run() {
					if (onFlipListener != null) {
						onFlipListener.onFlippedToPage(FlipView.this, page, id);
					}
				}
			});
		}
	}

	// ---------------------------------------------------------------- touch

	/**
	 * Records the event for the fling speed.
	 */
	protected void b(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		v = false;
		y = false;
		D = MotionEvent.INVALID_POINTER_ID;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		if (overFlipping) {
			overFlipEffect.release();
			overFlipping = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!x || getPageCount() < 1) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endTouch();
			return false;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				D = ev.getPointerId(0);
				B = ev.getX();
				C = ev.getY();
				y = true;
				// a touch catches a running flip
				v = flipAnimator != null;
				endFlip();
				break;
			case MotionEvent.ACTION_MOVE:
				if (v || !y) {
					break;
				}
				startDragIfNeeded(ev);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}
		if (!v) {
			b(ev);
		}
		return v;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!x || getPageCount() < 1) {
			return false;
		}
		if (!v && !y) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		y = !(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE);
		b(ev);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				D = ev.getPointerId(0);
				B = ev.getX();
				C = ev.getY();
				if (flipAnimator != null) {
					v = true;
					endFlip();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!v) {
					startDragIfNeeded(ev);
				}
				if (v) {
					final int pointerIndex = ev.findPointerIndex(D);
					if (pointerIndex == -1) {
						D = MotionEvent.INVALID_POINTER_ID;
						break;
					}
					final float px = ev.getX(pointerIndex);
					final float py = ev.getY(pointerIndex);
					final float moveDistance = u ? C - py : B - px;
					B = px;
					C = py;
					drag(moveDistance);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = ev.getActionIndex();
				D = ev.getPointerId(index);
				B = ev.getX(index);
				C = ev.getY(index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (v) {
					settle();
				}
				endTouch();
				break;
		}
		if (D == MotionEvent.INVALID_POINTER_ID) {
			y = false;
		}
		return true;
	}

	/**
	 * Starts a drag once the finger moved past the slop along the flip axis, unless a flip view
	 * on the current page can still flip that way.
	 */
	private void startDragIfNeeded(MotionEvent ev) {
		final int pointerIndex = ev.findPointerIndex(D);
		if (pointerIndex == -1) {
			D = MotionEvent.INVALID_POINTER_ID;
			return;
		}
		final float px = ev.getX(pointerIndex);
		final float py = ev.getY(pointerIndex);
		final float dx = px - B;
		final float dy = py - C;
		final float xDiff = Math.abs(dx);
		final float yDiff = Math.abs(dy);
		if ((u && yDiff > z && yDiff > xDiff) || (!u && xDiff > z && xDiff > yDiff)) {
			if (L.d && L.a != null && innerCanFlip(L.a, (int) px, (int) py, u ? -dy : -dx)) {
				// the gesture belongs to the inner view
				y = false;
				return;
			}
			v = true;
			B = px;
			C = py;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		} else if ((u && xDiff > z) || (!u && yDiff > z)) {
			// a move across the flip axis is not ours
			y = false;
		}
	}

	/**
	 * Whether a flip view with the same axis under the point (in the parent's coordinates of
	 * view) can still flip in the direction (positive: to the next page).
	 */
	private boolean innerCanFlip(View view, int px, int py, float direction) {
		if (view.getVisibility() != View.VISIBLE || px < view.getLeft() || px >= view.getRight()
				|| py < view.getTop() || py >= view.getBottom()) {
			return false;
		}
		if (view != this && view instanceof FlipView) {
			FlipView inner = (FlipView) view;
			if (inner.u == u && inner.getPageCount() > 1
					&& (direction > 0 ? inner.R < inner.getPageCount() - 1 : inner.R > 0)) {
				return true;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int localX = px - group.getLeft() + group.getScrollX();
			int localY = py - group.getTop() + group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (innerCanFlip(group.getChildAt(i), localX, localY, direction)) {
					return true;
				}
			}
		}
		return false;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = ev.getActionIndex();
		if (ev.getPointerId(pointerIndex) == D) {
			final int newIndex = pointerIndex == 0 ? 1 : 0;
			B = ev.getX(newIndex);
			C = ev.getY(newIndex);
			D = ev.getPointerId(newIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Follows the finger; past the first or last page the over-flip effect takes the distance.
	 */
	private void drag(float moveDistance) {
		final int pageSize = u ? getHeight() : getWidth();
		if (pageSize <= 0) {
			return;
		}
		float distance = Q + moveDistance * PAGE_DISTANCE / pageSize;
		final float maxDistance = (getPageCount() - 1) * PAGE_DISTANCE;
		if (distance < 0 || distance > maxDistance) {
			overFlipping = true;
			distance = overFlipEffect.overScroll(distance, 0, maxDistance);
		} else if (overFlipping) {
			overFlipEffect.release();
			overFlipping = false;
		}
		setFlipDistance(distance);
	}

	/**
	 * When the finger lifts: a fling goes on to the neighbour page, otherwise the nearest page
	 * is taken.
	 */
	private void settle() {
		float velocity = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			if (D == MotionEvent.INVALID_POINTER_ID) {
				velocity = u ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
			} else {
				velocity = u ? velocityTracker.getYVelocity(D) : velocityTracker.getXVelocity(D);
			}
		}
		int page;
		if (!overFlipping && Math.abs(velocity) > minFlingVelocity) {
			// the finger moves against the flip direction
			page = velocity < 0 ? (int) Math.floor(Q / PAGE_DISTANCE) + 1 : (int) Math.ceil(Q / PAGE_DISTANCE) - 1;
		} else {
			page = Math.round(Q / PAGE_DISTANCE);
		}
		smoothFlipTo(page);
	}

	// ---------------------------------------------------------------- measure, layout, draw

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Draws the current page, or during a flip the two halves that lie flat and the half that
	 * turns, then the over-flip effect.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getPageCount() < 1 || R < 0) {
			return;
		}
		final long time = getDrawingTime();
		final int width = getWidth();
		final int height = getHeight();
		if (u) {
			firstHalf.set(0, 0, width, height / 2);
			secondHalf.set(0, height / 2, width, height);
		} else {
			firstHalf.set(0, 0, width / 2, height);
			secondHalf.set(width / 2, 0, width, height);
		}

		float offset = Q - R * PAGE_DISTANCE;
		if (offset == 0) {
			drawPage(canvas, L, null, time);
		} else {
			pj front, back;
			float angle;
			if (offset > 0) {
				front = L;
				back = M;
				angle = offset;
			} else {
				front = K;
				back = L;
				angle = PAGE_DISTANCE + offset;
			}
			angle = Math.max(0, Math.min(PAGE_DISTANCE, angle));
			// the halves that do not move
			drawPage(canvas, front, firstHalf, time);
			drawPage(canvas, back, secondHalf, time);
			if (angle < 90) {
				shade(canvas, secondHalf, 1 - angle / 90f);
				drawTurning(canvas, front, secondHalf, angle, time);
			} else {
				shade(canvas, firstHalf, (angle - 90) / 90f);
				drawTurning(canvas, back, firstHalf, angle - PAGE_DISTANCE, time);
			}
		}

		if (overFlipEffect != null && overFlipEffect.draw(canvas)) {
			invalidate();
		}
	}

	private void drawPage(Canvas canvas, pj page, Rect clip, long time) {
		if (page == null || !page.d || page.a == null || page.a.getParent() != this) {
			return;
		}
		canvas.save();
		if (clip != null) {
			canvas.clipRect(clip);
		}
		drawChild(canvas, page.a, time);
		canvas.restore();
	}

	private void drawTurning(Canvas canvas, pj page, Rect half, float degrees, long time) {
		if (page == null || !page.d || page.a == null || page.a.getParent() != this) {
			return;
		}
		final float centerX = getWidth() / 2f;
		final float centerY = getHeight() / 2f;
		canvas.save();
		camera.save();
		if (u) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(-degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		canvas.clipRect(half);
		canvas.concat(matrix);
		drawChild(canvas, page.a, time);
		canvas.restore();
	}

	/**
	 * Darkens the part of a flat half that the turning half still covers from the light.
	 */
	private void shade(Canvas canvas, Rect half, float amount) {
		int alpha = (int) (amount * 100);
		if (alpha <= 0) {
			return;
		}
		shadePaint.setAlpha(alpha);
		canvas.drawRect(half, shadePaint);
	}
}
