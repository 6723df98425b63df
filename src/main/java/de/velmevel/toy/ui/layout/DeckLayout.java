/*
 * Lays out up to five card views in a RelativeLayout. Each card's size, position and tilt come
 * from the layout size, the fold state, search mode and the card's orientation, and are either
 * applied at once or returned as animators. Horizontal flings turn the pager's pages: cards slide
 * out one by one, are refilled, and slide back in, in a chain run through FadeOutListener,
 * NextCardRunnable and FadeInListener. A card's animation phase gates geometry work: while the
 * card is busy, requests for it are parked and replayed at NONE. Size changes are also held back
 * while the pager's search animation runs.
 */
package de.velmevel.toy.ui.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.FoldButton;
import de.velmevel.toy.ui.view.ThoughtCardView;

import java.util.ArrayList;

import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.BoundProperty;
import unnamed.Callback;
import unnamed.FoldState;
import unnamed.Logger;
import unnamed.Orientation;
import unnamed.Pair2;
import unnamed.Property;
import unnamed.PropertyBroadcaster;
import unnamed.Pager;
import unnamed.SearchAnimationPhase;

@TargetApi(8)
public class DeckLayout extends RelativeLayout
{
	protected final Logger log = Logger.getLogger(getClass());
	protected static PropertyBroadcaster logger = new PropertyBroadcaster(
		DeckLayout.class.getSimpleName());

	/**
	 * Duration in milliseconds of each paging slide. It is static, so building any layout on an
	 * extra-large screen raises it to 85 for every instance.
	 */
	protected static long animationDuration = 57;
	protected VelocityTracker velocityTracker;
	/**
	 * While true, interception claims every move, so this layout receives the rest of the gesture.
	 */
	protected boolean dragging;
	protected int touchSlop;
	protected int minFlingVelocity;
	protected int maxFlingVelocity;
	protected float lastTouchX;
	/**
	 * Id of the followed pointer, or INVALID_POINTER_ID (-1) when none is followed.
	 */
	protected int activePointerId = -1;
	/**
	 * onSizeChanged does nothing while this is null.
	 */
	protected Pager dataSource;
	/**
	 * Search mode changes the card height factor from 2.0 to 1.7 and moves unfolded cards; the
	 * constructor's listener re-runs size handling on each change.
	 */
	protected Callback<Boolean> searchMode = new Property<Boolean>("searchMode",
		false, logger);
	/**
	 * Folded means every card is centred on top of the others.
	 */
	protected FoldState foldState = FoldState.ViewStateFolded;
	protected int counter = 0;
	/**
	 * Bound to the constructing thread's looper; it posts the delayed steps of the paging chain.
	 */
	protected Handler handler;
	/**
	 * Cards in child order, filled lazily. A card's position in this list is not its card index,
	 * which comes from its view id.
	 */
	protected ArrayList<ThoughtCardView> cardViews = new ArrayList<ThoughtCardView>();

	protected boolean attachedToWindow = false;

	ArrayList<Animator> animators = new ArrayList<Animator>();

	public DeckLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// In the layout editor the touch limits, the handler and the search-mode listener are
		// never set up.
		if (isInEditMode())
		{
			return;
		}

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		handler = new Handler();
		if (BitmapUtils.isXLargeScreen(context))
		{
			animationDuration = 85;
		}

		searchMode.addListener(new SizeChangeListener(this));
	}

	public DeckLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Sets anti-aliasing, bitmap filtering, dithering, subpixel text and kerning (clear mask 0)
	 * for everything the children draw, including the rotated cards.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG
			| Paint.DEV_KERN_TEXT_FLAG));
		super.dispatchDraw(canvas);
	}

	/**
	 * Takes the gesture from the children from the first move past touchSlop until release. Down
	 * only records the start x and the pointer, so taps still reach the cards.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && dragging)
		{
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_MOVE: {
			final int activePointerId = this.activePointerId;

			// Find the index of the active pointer and fetch its position
			if (activePointerId != MotionEvent.INVALID_POINTER_ID)
			{
				final int pointerIndex = ev.findPointerIndex(activePointerId);

				final float x = ev.getX(pointerIndex);

				// A drag starts once the pointer has moved more than touchSlop in x from where it
				// went down. lastTouchX is only advanced when the drag starts.
				final int xDiff = (int) Math.abs(x - lastTouchX);

				// Example: with touchSlop 16 and a down at x 100, a move to 110 stays with the
				// children, while a move to 120 gives 20 and starts the drag.
				if (xDiff > touchSlop)
				{
					dragging = true;
					lastTouchX = x;
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			lastTouchX = ev.getX(0);
			activePointerId = ev.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Release the drag
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			dragging = false;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(ev);
			break;
		}

		return dragging;
	}

	/**
	 * Always consumes events. Only release acts: a horizontal fling above minFlingVelocity either
	 * unfolds the deck or turns a page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_CANCEL:
			{
				velocityTracker.clear();

				// Release the drag
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				dragging = false;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				handlePointerUp(ev);
				break;
			}
			case MotionEvent.ACTION_UP:
			{

				final VelocityTracker pageFlingVelocityTracker = velocityTracker;
				// Pixels per second, clamped to maxFlingVelocity, read for the followed pointer.
				pageFlingVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) pageFlingVelocityTracker.getXVelocity(activePointerId);
				if (Math.abs(velocityX) > minFlingVelocity)
				{
					View view = findViewById(R.id.foldHint);
					// Unfolding wins over paging when the fold hint is visible, the deck is folded
					// and the screen is not small; then a fling in either direction unfolds.
					if ((view != null) && (view.getVisibility() == View.VISIBLE)
						&& (foldState == FoldState.ViewStateFolded)
						&& (!BitmapUtils.isSmallScreen(getContext())))
					{
						toggleCardDeck(true);
					}
					else
					{
						// Example: a release at -800 px/s moves to the next page, and the cards
						// slide out to the left and back in from the right. The pager moves first,
						// so refilled cards show the new page.
						if (velocityX < 0)
						{
							if (dataSource.hasNextPage())
							{
								dataSource.goToNextPage();
								animateCardsFrom(0, false);
							}
						}
						else
						{
							if (dataSource.hasPrevPage())
							{
								dataSource.goToPrevPage();
								animateCardsFrom(0, true);
							}
						}
					}
				}

				pageFlingVelocityTracker.clear();
				activePointerId = MotionEvent.INVALID_POINTER_ID;

				dragging = false;
				break;
			}
		}
		return true;
	}

	/**
	 * When the followed finger lifts, tracking moves to pointer index 1 if index 0 lifted,
	 * otherwise to index 0, and that finger's x becomes the new slop reference. Lifting any other
	 * finger changes nothing.
	 */
	private void handlePointerUp(MotionEvent ev)
	{
		final int pointerIndex = ev.getActionIndex();
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId)
		{
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			activePointerId = ev.getPointerId(newPointerIndex);
			lastTouchX = ev.getX(newPointerIndex);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		attachedToWindow = true;
		super.onAttachedToWindow();

		if (log.debugOn)
		{
			log.debug("onAttachedToWindow: enter");
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		attachedToWindow = false;

		super.onDetachedFromWindow();

		if (log.debugOn)
		{
			log.debug("onDetachedFromWindow: enter");
		}
	}

	/**
	 * Created once and reused, so a later removal removes the same instance that was added.
	 */
	private AppPropertyListener configurationListener;

	/**
	 * Card configuration changes are listened to only while visibility is VISIBLE; any other value
	 * unregisters the listener from every card.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);

		if (log.debugOn)
		{
			log.debug("onVisibilityChanged: enter changedView: " + changedView + " visibility: "
				+ visibility);
		}
		if (configurationListener == null)
		{
			configurationListener = new ConfigurationPropertyListener(this);
		}
		for (int i = 0, max = getThoughtCardViewCount(); i < max; i++)
		{
			ThoughtCardView thoughtCardView = cardViews.get(i);
			PropertyBroadcaster broadcaster = thoughtCardView.getConfigurationProp().getBroadcaster();
			String propertyName = thoughtCardView.getConfigurationProp().getName();
			if (visibility == VISIBLE)
			{
				broadcaster.addListener(propertyName, configurationListener);
			}
			else
			{
				broadcaster.removeListener(propertyName, configurationListener);
			}
		}

	}

	/**
	 * Returns the height all card geometry uses: getHeight(), unless a subclass makes
	 * getHeightCalculatedOrMinus1 return something other than -1.
	 */
	public int getHeightCalculated()
	{
		int result = getHeightCalculatedOrMinus1();
		if (result == -1)
		{
			result = getHeight();
		}
		return result;
	}

	public int getHeightCalculatedOrMinus1()
	{
		return -1;
	}

	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		if (log.debugOn)
		{
			log.debug("onSizeChanged: enter w: " + w + " h: " + h + " oldw: " + oldw + " oldh: "
				+ oldh + " diffH: " + (oldh - h) + " searchMode: " + searchMode.get() +
				" dataSource.searchAnimationPhase: "
				+ (dataSource != null ? dataSource.getSearchAnimationPhase().get() : null));
		}
		// Without a pager the size change is ignored entirely.
		if (dataSource == null)
		{
			return;
		}
		BoundProperty<SearchAnimationPhase> phase = dataSource.getSearchAnimationPhase();
		// The change is parked until the search phase is NONE; each call made during the phase
		// adds another listener.
		if (phase.get() != SearchAnimationPhase.NONE)
		{
			phase.addListener(new SearchPhaseSizeListener(this, phase, w, h, oldw, oldh));
		}
		else
		{
			if (log.debugOn)
			{
				log.debug("onSizeChanged: proceed w: " + w + " h: " + h + " oldw: " + oldw +
					" oldh: " + oldh + " searchMode: " + searchMode.get() +
					" dataSource.searchAnimationPhase: " + dataSource.getSearchAnimationPhase().get());
			}

			// Cards snap to the new geometry first. requestLayout is then posted so it runs after
			// the current pass and picks up the changed params.
			setupCardViews(false);
			super.onSizeChanged(w, h, oldw, oldh);
			getHandler().post(new LayoutRequestRunnable(this));
		}
	}

	public void animateCards(boolean forward)
	{
		animateCardsFrom(0, forward);
	}

	/**
	 * Step i of the paging chain. It slides out the card at list position max-1-i, and from step 2
	 * on slides in the card that left two steps earlier. With five cards: step 0 moves out 4, step
	 * 1 moves out 3, step 2 moves in 4 and out 2, through step 4 (in 2, out 0), step 5 (in 1) and
	 * step 6 (in 0). A step that slides a card out continues when FadeOutListener sees that slide
	 * end. Other steps post the next step after animationDuration, ending at step max+1.
	 */
	void animateCardsFrom(int index, boolean forward)
	{
		int max = getThoughtCardViewCount();
		// fade in
		if (index >= 2)
		{
			ThoughtCardView cardView = cardViews.get(max - 1 - (index - 2));
			if (cardView != null)
			{
				float oldX = ViewHelper.getX(cardView);
				float newX;
				if (forward)
				{
					// Forward: the card is placed to the left of the screen so it slides in from
					// the left. Backward: it is placed 10 px past the right edge.
					newX = -1 * (oldX + cardView.getWidth() + 10);
					ViewHelper.setX(cardView, newX);
				}
				else
				{
					newX = getWidth() + 10;
					ViewHelper.setX(cardView, newX);
				}
				newX = getCardX(cardView);
				ObjectAnimator fadeIn =
					ObjectAnimator.ofFloat(cardView, "x", newX).setDuration(
						animationDuration);
				fadeIn.addListener(new FadeInListener(this, cardView, newX));
				// IN until FadeInListener resets it, so geometry work for this card waits
				// meanwhile.
				cardView.setAnimationPhase(SearchAnimationPhase.IN);
				fadeIn.start();
			}
		}
		// fade out
		int cardIndex = max - 1 - index;
		if (cardIndex >= 0 && cardIndex < max)
		{
			ThoughtCardView cardView = cardViews.get(cardIndex);
			float newX;
			if (forward)
			{
				newX = getWidth() + 10;
			}
			else
			{
				// Example: x 100 and width 200 give -310, which puts the card's right edge 110 px
				// off the left side.
				newX = ViewHelper.getX(cardView) + cardView.getWidth() + 10;
				newX = -1 * newX;
			}
			ObjectAnimator fadeOut =
				ObjectAnimator.ofFloat(cardView, "x", newX);
			// OUT until FadeOutListener sets OUT_DONE, which createCardAnimators treats like NONE.
			cardView.setAnimationPhase(SearchAnimationPhase.OUT);
			fadeOut.setDuration(animationDuration);
			fadeOut.addListener(new FadeOutListener(this, cardView, newX, index, forward));
			fadeOut.start();
		}
		// next card
		else
		{
			int n = (max - 1) + 2;
			if (index + 1 <= n)
			{
				handler.postDelayed(new NextCardRunnable(this, index, forward), animationDuration);
			}
		}
	}

	/**
	 * Fills the cache once, the first time it is found empty; cards added later are not picked up.
	 */
	public int getThoughtCardViewCount()
	{
		if (cardViews.size() == 0)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof ThoughtCardView)
				{
					cardViews.add((ThoughtCardView) child);
				}
			}
		}
		return cardViews.size();
	}

	/**
	 * Scales the card's reference shape so that its height is the calculated height divided by
	 * factor, keeping the aspect ratio; small screens then multiply by 1.5. Example: height 800
	 * and factor 2.0 give a card about 400 high (truncation may give 399), factor 1.7 gives about
	 * 470, and a small screen turns 400 into 600.
	 */
	public Pair2<Integer, Integer> calculateCardSize(final ThoughtCardView thoughtCard, float factor)
	{
		final Pair2<Integer, Integer> newDimension = new Pair2<Integer, Integer>();
		if (Orientation.Landscape == thoughtCard.getConfigurationProp().get())
		{
			float scaleFactor =
				(((float) getHeightCalculated()) / factor) / ThoughtCardView.landscapeHeight;
			newDimension.first = (int) (ThoughtCardView.landscapeWidth * scaleFactor);
			newDimension.second = (int) (ThoughtCardView.landscapeHeight * scaleFactor);
		}
		else
		{
			float scaleFactor =
				(((float) getHeightCalculated()) / factor) / ThoughtCardView.portraitHeight;
			newDimension.first = (int) (ThoughtCardView.portraitWidth * scaleFactor);
			newDimension.second = (int) (ThoughtCardView.portraitHeight * scaleFactor);
		}
		if (BitmapUtils.isSmallScreen(getContext()))
		{
			newDimension.first = (int) (newDimension.first * 1.5);
			newDimension.second = (int) (newDimension.second * 1.5);
		}
		return newDimension;
	}

	/**
	 * With animate false each card is set directly and the list stays empty. With animate true all
	 * collected sets start together, each with its own 100 ms duration.
	 */
	public void setupCardViews(boolean animate)
	{
		ArrayList<Animator> animatorSet = new ArrayList<Animator>();
		collectCardAnimators(animatorSet, animate);
		if (animate)
		{
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animatorSet);
			set.start();
		}
	}

	public void collectCardAnimators(ArrayList<Animator> animators, boolean animate)
	{
		int max = getThoughtCardViewCount();
		for (int i = 0; i < max; i++)
		{
			createCardAnimators(animators, cardViews.get(i), animate);
		}
	}

	/**
	 * When animating, the card is marked IN before the set starts and NONE when it ends, and the
	 * outer set forces 100 ms on all the card's animators.
	 */
	public void animateCard(ThoughtCardView cardView, boolean animate)
	{
		ArrayList<Animator> animators = new ArrayList<Animator>();
		createCardAnimators(animators, cardView, animate);
		if (animate)
		{
			AnimatorSet set = new AnimatorSet();
			set.setDuration(100);
			set.playTogether(animators);
			set.addListener(new CardPhaseEndListener(this, cardView));
			cardView.setAnimationPhase(SearchAnimationPhase.IN);
			set.start();
		}
	}

	/**
	 * Computes the card's target size, position and rotation, then either appends one animator set
	 * (animate true) or applies the values now. If the card's phase is neither NONE nor OUT_DONE,
	 * a listener replays this call once the phase reaches NONE. Called from a background thread,
	 * the call is posted to the handler instead. If nothing differs from the current values,
	 * nothing is added or changed.
	 */
	public void createCardAnimators(ArrayList<Animator> animators,
		final ThoughtCardView cardView, boolean animate)
	{
		// Captured so that a deferred replay can tell whether the layout was resized in the
		// meantime.
		int measuredWidth = getWidth();
		int measuredHeight = getHeightCalculated();
		if (cardView.getAnimationPhase().get() != SearchAnimationPhase.NONE
			&& cardView.getAnimationPhase().get() != SearchAnimationPhase.OUT_DONE)
		{
			cardView.getAnimationPhase().addListener(
				new SearchPhaseCardListener(this, cardView, measuredWidth, measuredHeight,
					animators, animate));
			if (log.debugOn)
			{
				log.debugFormat("setupCardViewCreateAnimators return because animationPhase: index: "
					+ getCardIndex(cardView)
					+ " Configuration: "
					+ cardView.getConfigurationProp().get().toString()
					+ " animationPhase: " + cardView.getAnimationPhase().get());
			}
		}
		else
		{
			if (BitmapUtils.isBackgroundThread())
			{
				getHandler().post(
					new CreateAnimatorsRunnable(this, animators, cardView, animate));
			}
			else
			{
				int index = getCardIndex(cardView);
				float rotation = getCardRotation(index);
				float factor = searchMode.get() ? 1.7f : 2.0f;
				Pair2<Integer, Integer> newDimension =
					calculateCardSize(cardView, factor);
				// Position uses the new size, not the current one, so a resizing card ends up
				// correctly placed.
				float newX = calculateCardX(cardView, newDimension.first);
				float newY = calculateCardY(cardView, newDimension.second);
				// Rotation is left untouched on small screens.
				boolean changedRotation = (rotation != -1)
					&& !BitmapUtils.isSmallScreen(getContext())
					&& ViewHelper.getRotation(cardView) != rotation;
				boolean changedX = ViewHelper.getX(cardView) != newX;
				boolean changedY = ViewHelper.getY(cardView) != newY;
				boolean changedPosition = changedX || changedY;
				boolean changedDimensions = (cardView.getWidth() != newDimension.first)
					|| (cardView.getHeight() != newDimension.second);

				if (!changedPosition && !changedDimensions && !changedRotation)
				{
					if (log.debugOn)
					{
						log.debugFormat("setupCardViewCreateAnimators: return no changed values newDimension: "
							+ newDimension
							+ " index: "
							+ index
							+ " rotation: "
							+ rotation
							+ " configuration: "
							+ cardView.getConfigurationProp().get().toString()
							+ " changedDimensions: "
							+ changedDimensions
							+ " changedPosition: "
							+ changedPosition
							+ " changedRotation: "
							+ changedRotation
							+ " animationPhase: "
							+ cardView.getAnimationPhase().get()
							+ " searchMode: " + searchMode.get());
					}
				}
				else
				{
					if (log.debugOn)
					{
						log.debugFormat("setupCardViewCreateAnimators: "
							+ "newDimension: " + newDimension + " index: " + index + " rotation: "
							+ rotation + " configuration: "
							+ cardView.getConfigurationProp().get().toString()
							+ " changedDimensions: " + changedDimensions
							+ " changedPosition: " + changedPosition
							+ " changedRotation: " + changedRotation
							+ " animationPhase: " + cardView.getAnimationPhase().get()
							+ " searchMode: " + searchMode.get());
					}

					if (animate)
					{
						// Everything for this card goes into one 100 ms set; a size change is a
						// nested pair of integer animators that resize the card through its layout
						// params.
						ArrayList<Animator> positionAnimators = new ArrayList<Animator>();
						if (changedDimensions)
						{
							ArrayList<Animator> dimensionAnimators = new ArrayList<Animator>();
							ValueAnimator widthAnimator =
								ValueAnimator.ofInt(cardView.getMeasuredWidth(),
									newDimension.first);
							widthAnimator.addUpdateListener(new CardWidthUpdateListener(this,
								cardView));
							dimensionAnimators.add(widthAnimator);
							ValueAnimator heightAnimator =
								ValueAnimator.ofInt(cardView.getMeasuredHeight(),
									newDimension.second);
							heightAnimator.addUpdateListener(new CardHeightUpdateListener(this,
								cardView));
							dimensionAnimators.add(heightAnimator);
							AnimatorSet set = new AnimatorSet();
							// Below API 11 the final x and y are also written into the margins
							// when the resize ends.
							if (Build.VERSION.SDK_INT < 11)
							{
								set.addListener(new MarginEndListener(this, cardView, newX, newY));
							}
							set.playTogether(dimensionAnimators);
							positionAnimators.add(set);
						}
						if (changedX)
						{
							ObjectAnimator xAnimator =
								ObjectAnimator.ofFloat(cardView, "x", newX);
							positionAnimators.add(xAnimator);
						}
						if (changedY)
						{
							ObjectAnimator yAnimator =
								ObjectAnimator.ofFloat(cardView, "y", newY);
							positionAnimators.add(yAnimator);
						}
						if (changedRotation)
						{
							ObjectAnimator rotateAnimator =
								ObjectAnimator.ofFloat(cardView, "rotation", rotation);
							positionAnimators.add(rotateAnimator);
						}
						AnimatorSet set = new AnimatorSet();
						set.setDuration(100);
						set.playTogether(positionAnimators);
						set.addListener(new CardPhaseListener(this, cardView));
						// Only collected here; the caller decides when to start it.
						animators.add(set);
					}
					else
					{

						float x = ViewHelper.getX(cardView);
						float y = ViewHelper.getY(cardView);
						float dx = cardView.getWidth();
						float dy = cardView.getHeight();

						RelativeLayout.LayoutParams layoutParams = null;

						if (changedDimensions)
						{
							// A fresh LayoutParams replaces the card's old one, carrying only the
							// size and, below API 11, the margins.
							layoutParams =
								new RelativeLayout.LayoutParams(newDimension.first,
									newDimension.second);
							if (Build.VERSION.SDK_INT < 11)
							{
								layoutParams.leftMargin = Math.round(newX);
								layoutParams.topMargin = Math.round(newY);
							}
							cardView.setLayoutParams(layoutParams);
						}
						if (changedX)
						{
							ViewHelper.setX(cardView, newX);
						}
						if (changedY)
						{
							ViewHelper.setY(cardView, newY);
						}
						if (changedRotation)
						{
							ViewHelper.setRotation(cardView, rotation);
						}
						if (log.debugOn)
						{
							log.debug("setupCardViewCreateAnimators(" + index + "): newX: " + newX
								+ " must be (" + getCardX(cardView) + "/"
								+ calculateCardX(cardView, calculateCardSize(cardView, factor).first) +
								") newY: " + newY + " must be (" + getCardY(cardView)
								+ "/"
								+ calculateCardY(cardView, calculateCardSize(cardView, factor).second)
								+ ") oldX: " + x + " oldY: " + y);
							log.debug("setupCardViewCreateAnimators(" + index + "):"
								+
								" newDX: " + cardView.getWidth() + " must be (" +
								(layoutParams != null ? layoutParams.width :
									"null") + "/" + calculateCardSize(cardView, factor).first + ")"
								+ " newDY: " + cardView.getHeight()
								+ " must be (" +
								(layoutParams != null ? layoutParams.height : "null") + "/"
								+ calculateCardSize(cardView, factor).second + ")"
								+ " oldDX: " + dx + " oldDY: " + dy);
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing on small screens. Otherwise it flips the fold state and plays the fold button's
	 * animators together with every card's geometry, linearly. With animated false the set lasts 0
	 * ms and the cards move directly, so the list holds only what the fold button added. The pager
	 * returns to its first page when the set starts.
	 */
	public void toggleCardDeck(boolean animated)
	{
		if (log.debugOn)
		{
			log.debug("toogleCardDeck: enter animated: " + animated + " foldState: " + foldState);
		}
		if (!BitmapUtils.isSmallScreen(getContext()))
		{
			if (foldState == FoldState.ViewStateFolded)
			{
				foldState = FoldState.ViewStateUnFolded;
			}
			else
			{
				foldState = FoldState.ViewStateFolded;
			}
			ArrayList<Animator> animations = new ArrayList<Animator>();
			((FoldButton) findViewById(R.id.foldButton)).updateState(animations, foldState, animated);
			collectCardAnimators(animations, animated);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(animated ? 100 : 0);
			animatorSet.playTogether(animations);
			animatorSet.setInterpolator(new LinearInterpolator());
			animatorSet.addListener(new FoldStartListener(this));
			animatorSet.start();
		}
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas)
	{
		// After drawing, the parent is invalidated, so it redraws each time this layout draws.
		super.onDraw(canvas);
		((View) getParent()).invalidate();
	}

	protected float getCardY(ThoughtCardView cardView)
	{
		return calculateCardY(cardView, cardView.getHeight());
	}

	/**
	 * Folded: the card is centred using integer halves, e.g. height 800 and card 300 give 400 -
	 * 150 = 250. Unfolded: index 0 sits 20 px above the bottom. Indexes 1 and 2 sit at the height
	 * minus 1.4 card heights (portrait) or 1.7 (landscape), 0.1 less in search mode; portrait
	 * index 1 gives 800 - 420 = 380. Indexes 3 and 4 sit 30 px from the top, or 20 in search mode.
	 */
	protected float calculateCardY(ThoughtCardView cardView, int cardHeight)
	{
		final int index = getCardIndex(cardView);
		final int height = getHeightCalculated();
		final float padding = 20;
		final float margin = 30;
		float result;

		if (foldState == FoldState.ViewStateFolded)
		{
			result = (height / 2) - (cardHeight / 2);
		}
		else
		{
			// Only Portait takes the portrait factors; every other configuration uses the
			// landscape ones.
			if (Orientation.Portait == cardView.getConfigurationProp().get())
			{
				switch (index)
				{
				case 0:
					result = height - cardHeight - padding;
					break;
				case 1:
					result = searchMode.get() ? (float) (height - cardHeight * 1.3) :
						(float) (height - cardHeight * 1.4);
					break;
				case 2:
					result = searchMode.get() ? (float) (height - cardHeight * 1.3) :
						(float) (height - cardHeight * 1.4);
					break;
				case 3:
					result = searchMode.get() ? padding : margin;
					break;
				case 4:
					result = searchMode.get() ? padding : margin;
					break;
				default:
					result = 0;
					break;
				}
			}
			else
			{
				switch (index)
				{
				case 0:
					result = height - cardHeight - padding;
					break;
				case 1:
					result = searchMode.get() ? (float) (height - cardHeight * 1.6) :
						(float) (height - cardHeight * 1.7);
					break;
				case 2:
					result = searchMode.get() ? (float) (height - cardHeight * 1.6) :
						(float) (height - cardHeight * 1.7);
					break;
				case 3:
					result = searchMode.get() ? padding : margin;
					break;
				case 4:
					result = searchMode.get() ? padding : margin;
					break;
				default:
					result = 0;
					break;
				}
			}
		}
		return result;
	}

	protected float getCardX(ThoughtCardView cardView)
	{
		return calculateCardX(cardView, cardView.getWidth());
	}

	/**
	 * Folded, and unfolded index 0, centre the card with integer halves. Unfolded, indexes 1 and 3
	 * sit near the left edge and 2 and 4 near the right. Example: width 1000, card 200, search
	 * mode, portrait, index 4 give 1000 - 200 - 120 = 680; outside search mode the result is 760.
	 */
	protected float calculateCardX(ThoughtCardView cardView, int cardWidth)
	{
		final int index = getCardIndex(cardView);
		final int width = getWidth();
		float result;

		if (foldState == FoldState.ViewStateFolded)
		{
			result = (width / 2) - (cardWidth / 2);
		}
		else
		{
			// anything that is not portrait is laid out as landscape
			boolean landscape = Orientation.Portait != cardView.getConfigurationProp().get();
			switch (index)
			{
			case 0:
				result = (width / 2) - (cardWidth / 2);
				break;
			case 1:
				// Search mode gives 40 for landscape and 100 for portrait; otherwise 20.
				result = searchMode.get() ? landscape ? 40 : 100 : 20;
				break;
			case 2:
				result = !searchMode.get() ? width - cardWidth - 40 :
					(landscape ? width - cardWidth - 20 : width - cardWidth - 40);
				break;
			case 3:
				result = searchMode.get() ? (landscape ? 50 : 100) : 30;
				break;
			case 4:
				result = !searchMode.get() ? (width - cardWidth) - 40 :
					(landscape ? (width - cardWidth) - 60 :
						(width - cardWidth) - 120);
				break;
			default:
				result = (width / 2);
				break;
			}
		}
		return result;
	}

	/**
	 * Tilt in degrees, alternating sides for the back cards; any index outside 0–4 throws.
	 */
	public static float getCardRotation(int index)
	{
		float rotation;
		switch (index)
		{
		case 0:
			rotation = 0;
			break;
		case 1:
			rotation = -3;
			break;
		case 2:
			rotation = 4;
			break;
		case 3:
			rotation = -6;
			break;
		case 4:
			rotation = 6;
			break;
		default:
			throw new IllegalArgumentException("unknown index: " + index);
		}
		return rotation;
	}

	/**
	 * Any view id other than the five card ids throws, so every card handled here must carry one
	 * of them.
	 */
	public static int indexForViewId(final int id)
	{
		int index;
		switch (id)
		{
		case R.id.firstCard:
			index = 0;
			break;
		case R.id.secondCard:
			index = 1;
			break;
		case R.id.thirdCard:
			index = 2;
			break;
		case R.id.fourthCard:
			index = 3;
			break;
		case R.id.fifthCard:
			index = 4;
			break;
		default:
			throw new IllegalArgumentException("unknown view id: " + id);
		}
		return index;
	}

	public static int viewIdForIndex(final int index)
	{
		int result;
		switch (index)
		{
		case 0:
			result = R.id.firstCard;
			break;
		case 1:
			result = R.id.secondCard;
			break;
		case 2:
			result = R.id.thirdCard;
			break;
		case 3:
			result = R.id.fourthCard;
			break;
		case 4:
			result = R.id.fifthCard;
			break;
		default:
			throw new IllegalArgumentException("unknown view index: " + index);
		}
		return result;
	}

	public static int getCardIndex(ThoughtCardView cardView)
	{
		return indexForViewId(cardView.getId());
	}

	public void setDataSource(Pager dataSource)
	{
		this.dataSource = dataSource;
	}

	public Callback<Boolean> getSearchMode()
	{
		return searchMode;
	}
}
