/*
 * Shows one adapter entry at a time between its left and right neighbours, lets the user drag
 * horizontally between them and animates the switch. Views are kept in viewCache by adapter
 * position: updateData and onIndexUpdated create and add them, and onMeasure and onLayout size and
 * place only the left, current and right views at the x offsets held in ViewHelper. During a drag,
 * touch events change those offsets directly. On release or cancel, startCurrentOrNextViewAnimator
 * animates the offsets through ViewHelper's setters, and SlideStepEndListener advances
 * currentIndexProperty one step at a time, chaining further steps until the requested count is
 * used up. Neighbour indexes wrap around at both ends, and a data set change rebuilds all children
 * through DataSetRebuildObserver.
 */
package de.velmevel.toy.ui.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import unnamed.AnimatorAdapter;
import unnamed.BitmapUtils;
import unnamed.BoundProperty;
import unnamed.Logger;
import unnamed.ObservingDomainAdapter;
import unnamed.Property;
import unnamed.PropertyBroadcaster;
import unnamed.ViewHolder;
import unnamed.ViewLayoutParams;
import unnamed.ViewRecycler;

/**
 * Layout viewing the diary entry view's and handling animation.
 */
public class DiaryEntryLayout extends ViewGroup {

    protected final Logger log = Logger.getLogger(getClass());

    /**
     * Base time of one slide step, shared by every instance because it is static, so the
     * constructor's large-screen value applies to all of them. Each step lasts this divided by the
     * steps still remaining, so a chain slows down: with 200 ms and five steps the steps take 40,
     * 50, 66, 100 and 200 ms.
     */
    protected static long animationDuration = 200;

    /**
     * Shared by all instances and handed to each Property created here.
     */
    protected static PropertyBroadcaster logger = new PropertyBroadcaster(DiaryEntryLayout.class.getSimpleName());

    /**
     * Obtained on the first touch event that has views to swipe, then fed every later event so
     * ACTION_UP can read the horizontal speed.
     */
    protected VelocityTracker velocityTracker;

    /**
     * Scaled platform thresholds read in the constructor: the slop decides when
     * onInterceptTouchEvent takes over a drag, and the fling velocities decide on release whether
     * the index advances.
     */
    protected int touchSlop;
    protected final int minimumFlingVelocity;
    protected final int maximumFlingVelocity;

    /**
     * Pointer position of the last ACTION_DOWN seen by onInterceptTouchEvent; during a drag
     * onTouchEvent moves actionX1 to each processed x, so each move uses only the distance since
     * the last processed one.
     */
    protected float actionX1;
    protected float actionY1;

    /**
     * Views by adapter position; the layout finds the left, current and right views only through
     * this cache.
     */
    protected ViewRecycler viewCache = new ViewRecycler(this);

    /**
     * Observable position of the middle entry, changed by the slide listener, the data set
     * observer and the five-step jump.
     */
    protected Property<Integer> currentIndexProperty = new Property<Integer>("currentIndex", 0, logger);

    /**
     * True from the start of any slide or snap-back until its final step or the snap-back ends;
     * the count next to it holds the steps still to animate and is 0 when idle.
     */
    protected Property<Boolean> animatingProperty = new Property<Boolean>("animatingProperty", false, logger);
    protected Property<Integer> animatingIndexCountProperty = new Property<Integer>("animatingIndexCountProperty", 0, logger);

    /**
     * Holds the three x offsets that onLayout uses and that drags and animators change.
     */
    protected ViewHelper viewHelper = new ViewHelper(this);
    /**
     * Running animation or null; a new touch in onTouchEvent ends and clears it.
     */
    protected AnimatorSet animatorSet;


    /**
     * Edit mode skips the screen check so layout previews still build; the fling and slop values
     * come from ViewConfiguration so they scale with display density.
     */
    public DiaryEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            animationDuration = BitmapUtils.isXLargeScreen(context) ? 130 : animationDuration;
        }
        ViewConfiguration vc = ViewConfiguration.get(context);
        minimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop= vc.getScaledTouchSlop();
    }

    /**
     * Source of entry views; null before setAdapter and again after the data set is invalidated,
     * and updateData expects it to be set.
     */
    ObservingDomainAdapter<?> adapter;

    /**
     * One observer per layout, moved from the old adapter to the new one in setAdapter.
     */
    private DataSetObserver dataSetObserver = new DataSetRebuildObserver(this);

    /**
     * Unregisters from the previous adapter first so its changes no longer rebuild this layout,
     * then builds the first children at the current index.
     */
    public void setAdapter(ObservingDomainAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        updateData();
    }


    public int getCurrentIndex() {
        return currentIndexProperty.getValue();
    }



    public BoundProperty<Integer> getCurrentIndexProperty() {
        return this.currentIndexProperty;
    }

    public Property<Integer> getAnimatingIndexCountProperty() {
        return this.animatingIndexCountProperty;
    }

    public Property<Boolean> getAnimatingProperty() {
        return this.animatingProperty;
    }



    /**
     * Adds the views for the current position, the next one and the last one, each sized to the
     * layout and stored in viewCache. With five entries at index 0 it adds 0, 1 and 4; with two
     * entries only 0 and 1, because the last index equals pos + 1; with one entry only 0; an empty
     * adapter adds nothing.
     */
    final void updateData() {
        if (log.debugOn) {
            dumpViews("updateData: currentIndex: " + currentIndexProperty);
        }
        int count = adapter.getCount();
        if (count != 0) {
            int pos = getCurrentIndex();
            final View v1 = adapter.getView(pos, null, null);
            // Before the first layout pass the size is 0 by 0; onSizeChanged later gives the
            // cached views the real size.
            addView(v1, new ViewLayoutParams(getWidth(), getHeight()));
            this.viewCache.put(pos, v1);

            if (count > pos + 1) {
                int pos2 =  pos + 1;
                final View v2 = adapter.getView(pos2, null, null);
                addView(v2, new ViewLayoutParams(getWidth(), getHeight()));
                this.viewCache.put(pos2, v2);
            }
            // count now holds the last valid position.
            count--;
            if (count != getCurrentIndex() && count != pos + 1) {
                final View v2 = adapter.getView(count, null, null);
                addView(v2, new ViewLayoutParams(getWidth(), getHeight()));
                this.viewCache.put(count, v2);
            }
        }
    }

    /**
     * Gives every cached view, child or not, the new size in its layout params so the specs built
     * in measureChild match the layout; views without params get fresh ones.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < this.viewCache.size(); i++) {
            final View v = this.viewCache.get(this.viewCache.keyAt(i));
            if (v != null) {
                ViewLayoutParams params = (ViewLayoutParams) v.getLayoutParams();
                if (params == null) {
                    params = new ViewLayoutParams(w, h);
                }
                else {
                    params.height = h;
                    params.width = w;
                }
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Measures only the left, current and right views that are actually children, each forced to
     * an exact spec of the full size, and takes the parent's spec sizes as its own whatever their
     * mode.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final View v1 = viewCache.get(getNeighborIndex(false));
        final View v2 = this.viewCache.get(getCurrentIndex());
        final View v3 = this.viewCache.get(getNeighborIndex(true));

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        if (indexOfChild(v1) != -1) {
            measureChild(v1, widthSpec, 0, heightSpec, 0);
        }
        if (indexOfChild(v2) != -1) {
            measureChild(v2, widthSpec, 0, heightSpec, 0);
        }
        if (indexOfChild(v3) != -1) {
            measureChild(v3, widthSpec, 0, heightSpec, 0);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Turns the child's layout-param size into a spec against the exact parent specs: a positive
     * lp.width such as 480 yields exactly 480, while MATCH_PARENT yields the parent size.
     */
    protected void measureChild(final View v, final int parentWidth, final int parentWidthPadding, final int parentHeight, final int parentHeightPadding) {
        final ViewLayoutParams lp = (ViewLayoutParams)v.getLayoutParams();

        final int childWidthMeasureSpec =  getChildMeasureSpec(parentWidth, parentWidthPadding, lp.width);
        final int childHeightMeasureSpec =  getChildMeasureSpec(parentHeight, parentHeightPadding, lp.height);
        v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * On the first pass after a reset the offsets are set one width apart: left at -width, current
     * at 0, right at +width. Each view is laid out full width at its offset and full height. The
     * neighbours are skipped when the left view is the current view, as with a single entry. With
     * two entries left and right are the same view, so its later layout at the right offset is the
     * one that stays. Any exception is printed and swallowed.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (!this.viewHelper.initialized) {
            this.viewHelper.currentViewX = 0;
            this.viewHelper.rightViewX = getWidth();
            this.viewHelper.leftViewX = -getWidth();
            this.viewHelper.initialized = true;
        }

        final View v1 = viewCache.get(getNeighborIndex(false));
        final View v2 = this.viewCache.get(getCurrentIndex());
        final View v3 = this.viewCache.get(getNeighborIndex(true));

        final int width = getMeasuredWidth();
        try {
            if (v1 != null && v1 != v2) {
                int left = (int)(this.viewHelper.leftViewX);
                int right = left + width;
                v1.layout(left, 0, right, b - t);
            }

            if (v2 != null) {
                int left = (int)(this.viewHelper.currentViewX);
                int right = left + width;
                v2.layout(left, 0, right, b - t);
            }

            if (v3 != null && v1 != v2) {
                int left = (int)(this.viewHelper.rightViewX);
                int right = left + width;
                v3.layout(left, 0, right, b - t);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * During a drag this is the last processed move, not the down point.
     */
    public float getActionX1() {
        return this.actionX1;
    }

    public float getActionY1() {
        return this.actionY1;
    }

    public int getScaledTouchSlop() {
        return this.touchSlop;
    }


    /**
     * With one cached view or none, interception is left to ViewGroup. Otherwise the down point is
     * stored, and a move past the slop horizontally but inside it vertically returns true so the
     * following events go to onTouchEvent. With a slop of 16, a move of 40 px across and 5 px down
     * is taken, but 40 across and 20 down is not. Every other event returns the result of View's
     * own onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        boolean retVal = true;
        if (this.viewCache.size() <= 1){
            retVal = super.onInterceptTouchEvent(ev);
        }
        else {
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.actionX1 = ev.getX();
                    this.actionY1 = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float xDiff = Math.abs(ev.getX() - this.actionX1);
                    final float yDiff = Math.abs(ev.getY() - this.actionY1);

                    // horizontal swipe: take over the gesture
                    if (xDiff > this.touchSlop && yDiff < this.touchSlop) {
                        return retVal;
                    }
                    break;
            }
            retVal = super.onTouchEvent(ev);
        }
        return retVal;
    }


    /**
     * With at most one cached view there is nothing to swipe to, so the event gets the default
     * handling. Otherwise a running animation is first brought to its end state; then moves drag
     * the views, cancel snaps back, and release chooses between advancing one entry and snapping
     * back.
     */
    @Override
    public synchronized boolean onTouchEvent(final MotionEvent ev) {
        if (log.debugOn) {
            log.debug("onTouchEvent: action: " + ev.getAction());
        }
        boolean retVal = true;
        if (this.viewCache.size() <= 1){
            retVal = super.onTouchEvent(ev);
        }
        else {

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            if (this.animatorSet != null) {
                try {
                    // The running step becomes the last one, so the end callback advances the index
                    // to the views' end offsets and starts no next step.
                    for (Animator.AnimatorListener listener : this.animatorSet.getListeners()) {
                        if (listener instanceof SlideStepEndListener) {
                            ((SlideStepEndListener) listener).remainingCount = 1;
                        }
                    }
                    this.animatorSet.end();
                }
                catch (Throwable t) {
                    log.fatalException("onTouchEvent: animatorSet.end() faild: " + t.getMessage(), (log.debugOn ? t : null));
                }
                try {
                    // The end callback of a slide step has already dropped the set.
                    if (this.animatorSet != null) this.animatorSet.cancel();
                }
                catch (Throwable t) {
                    log.fatalException("onTouchEvent: animatorSet.cancel() faild: " + t.getMessage(), (log.debugOn ? t : null));
                }
                // Cleared whatever end and cancel did, so the new gesture starts with no animation
                // held.
                animatorSet = null;
            }

            final int action = ev.getAction();
            switch(action & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:{
                    final View v = this.viewCache.get(getCurrentIndex());
                    final float xDelta = ev.getX() - this.actionX1;
                    // Moves under 3 px either way are ignored and leave actionX1 unchanged, so
                    // slow drags add up until they pass the threshold.
                    if (xDelta != 0 && ! (xDelta > 0 && xDelta < 3) && ! (xDelta < 0 && xDelta > -3)) {
                        final float originalX = this.viewHelper.getViewX(v);
                        float newX = originalX + xDelta;
                        this.viewHelper.setViewX(v, newX);

                        // The side comes from the current view's position before this move: left
                        // of 0 means the right neighbour is coming in. The neighbour is placed one
                        // width from that position; with width 1000 and originalX -200 the right
                        // view goes to 800.
                        final boolean slideLeft = originalX < 0;
                        newX = slideLeft ? getWidth() + originalX : originalX - getWidth();
                        final int index = getNeighborIndex(slideLeft);
                        final View v2 = this.viewCache.get(index);
                        this.viewHelper.setViewX(v2, newX);
                        this.actionX1 = ev.getX();
                    }
                    // Every move returns true without the default handling, ignored ones included.
                    return retVal;
                }
                // A cancelled gesture snaps back without changing the index, then also reaches the
                // default handling below.
                case MotionEvent.ACTION_CANCEL: {
                    this.velocityTracker.clear();
                    startCurrentOrNextViewAnimator(this.viewHelper.currentViewX < 0, false, 1);
                } break;
                case MotionEvent.ACTION_UP:{

                        // The direction comes from where the current view rests, not from the sign
                        // of the fling.
                        final boolean slideLeft = (this.viewHelper.currentViewX < 0);
                        int pointerId = ev.getPointerId(ev.getActionIndex());

                        // Pixels per second, capped at the platform maximum, and only the
                        // magnitude is used.
                        this.velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
                        int velocity = (int) Math.abs(this.velocityTracker.getXVelocity(pointerId));
                        int indexResult = 0;

                        if (velocity > this.minimumFlingVelocity){
                            indexResult = 1;
                        }
                        else if (getWidth() / (getWidth() - Math.abs(this.viewHelper.currentViewX)) > 2) {
                            indexResult = 1;
                        }
                        if (this.log.infoOn) {
                            this.log.info("onTouchEvent: ACTION_UP" +
                                    "  indexUpdated: " + (indexResult != 0) +
                                    " slideLeft: " + slideLeft +
                                    " minimumVelocity: " + this.minimumFlingVelocity +
                                    " maximumVelocity: " + this.maximumFlingVelocity +
                                    " velocity: " + velocity +
                                    " indexCount: " + indexResult);
                        }
                        // The step count passed from here is always 1.
                        startCurrentOrNextViewAnimator(slideLeft, indexResult != 0, (indexResult < 1 ? 1 : indexResult));
                        return retVal;
                }
                default:
                    break;
            }
            retVal = super.onTouchEvent(ev);
        }
        return retVal;
    }

    /**
     * Animates the current view and the neighbour on the slide side toward their end offsets in
     * one AnimatorSet. When advancing, the neighbour ends at 0 and the current view one width out
     * on the slide side; when snapping back, the current view returns to 0 and the neighbour to
     * one width out. Only one step runs per call, and the slide listener starts the next.
     */
    protected void startCurrentOrNextViewAnimator(final boolean slideLeft, final boolean indexUpdated, int indexCount) {
        this.animatingProperty.setValue(true);
        this.animatingIndexCountProperty.setValue(indexCount);
        final int endOtherViewX = indexUpdated ? 0 : slideLeft ? this.getWidth() : -this.getWidth();
        final int endCurrentViewX = indexUpdated ? slideLeft ? -this.getWidth() : this.getWidth() : 0;

            // jump close to the target so that at most five steps are animated
            if (indexUpdated && indexCount > 5) {
                // Sliding left from index 2 by 12 sets index 9 and leaves 5 steps to reach 14;
                // onIndexUpdated then rebuilds the neighbours for 9 without requesting a layout.
                int newIndex = slideLeft ? getCurrentIndex() + indexCount - 5 : getCurrentIndex() - indexCount + 5;
                this.currentIndexProperty.setValue(newIndex);
                onIndexUpdated(false);
                indexCount = 5;
            }
            // With 200 ms and five remaining steps this step gets 40 ms.
            long duration = animationDuration / indexCount;
            this.animatorSet = new AnimatorSet();
            this.animatorSet.setDuration(duration);
            // The ObjectAnimators reach ViewHelper's setters by these names and, given only an end
            // value, read the start from the matching getter.
            this.animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this.viewHelper, slideLeft ? "rightViewX" : "leftViewX", endOtherViewX).setDuration(duration),
                    ObjectAnimator.ofFloat(this.viewHelper, "currentViewX", endCurrentViewX).setDuration(duration)
            );
            if (this.log.debugOn) {
                dumpViews("startCurrentOrNextViewAnimator: slideLeft: " + slideLeft +
                        " nextCurrentViewX: " + endCurrentViewX +
                        " otherNextViewX: " + endOtherViewX +
                        " indexCount: " + indexCount +
                        " duration: " + duration +
                        " animatorSet.duration: " + this.animatorSet.getDuration());
            }


            // An advancing step changes the index when it ends; a snap-back only clears the
            // animating flags.
            if (indexUpdated) {
                this.animatorSet.addListener(new SlideStepEndListener(this, slideLeft, indexCount));
            }
            else {
                this.animatorSet.addListener(new SnapBackEndListener(this));
            }
            try {
                this.animatorSet.start();
            }
            catch (Throwable t) {
                log.fatalException("startCurrentOrNextViewAnimator: animatorSet.start() faild: " + t.getMessage(), (log.debugOn ? t : null));
            }

    }

    /**
     * Brings the children in line with the current index. Every child whose ViewHolder position is
     * not the left, current or right index is removed; children without a ViewHolder tag stay. The
     * left and right views are then taken from viewCache or created from the adapter with this
     * layout as parent, and added if missing; the current view is neither created nor added here.
     * The in-layout add and remove calls request no layout, so only updateLayout true requests one
     * and resets the offsets for the next onLayout.
     */
    protected void onIndexUpdated(boolean updateLayout) {
        if (adapter != null) {
            int indexLeft = getNeighborIndex(false);
            final int indexRight = getNeighborIndex(true);
            for (int i = 0; i < this.getChildCount(); i++) {
                final View view = this.getChildAt(i);
                if (view != null) {
                    Object viewHolderO = view.getTag();
                    if (viewHolderO instanceof ViewHolder) {
                        final ViewHolder vh = (ViewHolder)viewHolderO;
                        if (log.debugOn) {
                            log.debug("onIndexUpdated: check if removeView(" + vh.position + ") indexLeft: " + indexLeft + " currentIndex: " + currentIndexProperty + " indexRight: " + indexRight);
                        }
                        if (vh.position == indexLeft || vh.position == getCurrentIndex() || vh.position == indexRight) {
                            continue;
                        }
                        removeViewInLayout(view);
                        // the following child moved to this position
                        i--;
                        if (log.debugOn) {
                            log.debug("onIndexUpdated: removeView(" + vh.position + ")");
                        }
                    }
                }

            }

            View vLeft = this.viewCache.get(indexLeft);
            if (vLeft == null) {
                if (log.debugOn) {
                    log.debug("onIndexUpdated: createView(indexLeft: " + indexLeft + ")");
                }
                vLeft = adapter.getView(indexLeft, null, this);
                vLeft.setLayoutParams(new ViewLayoutParams(getWidth(), getHeight()));
                this.viewCache.put(indexLeft, vLeft);
            }
            if (indexOfChild(vLeft) == -1) {
                if (log.debugOn) {
                    log.debug("onIndexUpdated: addView(indexLeft: " + indexLeft + ")");
                }
                addViewInLayout(vLeft, getChildCount(), vLeft.getLayoutParams());
            }

            View vRight = this.viewCache.get(indexRight);
            if (vRight == null) {
                if (log.debugOn) {
                    log.debug("onIndexUpdated: createView(indexRight: " + indexRight + ")");
                }
                vRight = adapter.getView(indexRight, null, this);
                vRight.setLayoutParams(new ViewLayoutParams(getWidth(), getHeight()));
                this.viewCache.put(indexRight, vRight);
            }
            if (indexOfChild(vRight) == -1) {
                if (log.debugOn) {
                    log.debug("onIndexUpdated: addView(indexRight: " + indexRight + ")");
                }
                addViewInLayout(vRight, getChildCount(), vRight.getLayoutParams());
            }
            if (updateLayout) {
                requestLayout();
                this.viewHelper.initialized = false;
            }
        }
    }

    /**
     * Wraps at both ends: with five entries, index 4 has right neighbour 0 and index 0 has left
     * neighbour 4. Without an adapter the result is -1; with an empty adapter the right neighbour
     * is 0 and the left -1.
     */
    protected int getNeighborIndex(final boolean getRightIndex) {
        int retVal;
        if (this.adapter == null) {
            retVal = -1;
        }
        else if (getRightIndex) {
            retVal = getCurrentIndex() + 1;
            if (retVal > this.adapter.getCount() - 1){
                retVal = 0;
            }
        }
        else {
            retVal = getCurrentIndex() - 1;
            if (retVal < 0){
                retVal = adapter.getCount() - 1;
            }
        }
        return retVal;
    }


    /**
     * Also recycles every cached view and clears initialized so the next onLayout sets the offsets
     * afresh.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        this.viewCache.recycleAll();
        this.viewHelper.initialized = false;
    }

    /**
     * Debug-only listing of each child's offset as ViewHelper sees it next to the view's real x,
     * which needs Honeycomb. A child unknown to ViewHelper shows the exception text instead of an
     * offset, and every child's tag is read as a ViewHolder.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void dumpViews(final String message) {
        if (log.debugOn) {
            final View vLeft = this.viewCache.get(getNeighborIndex(false));
            final View vCurrent = this.viewCache.get(getCurrentIndex());
            final View vRight = this.viewCache.get(getNeighborIndex(true));
            String dump = "";
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);
                String x = "";
                try {
                    x += this.viewHelper.getViewX(view);
                }
                catch (Exception ex) {
                    x = "EX: " + ex.getMessage();
                }
                dump += "\n\t" + i + ". " + x + " vs "  + view.getX();
                dump += " w: " + view.getWidth();
                dump += " h: " + view.getHeight();
                final ViewHolder vh = (ViewHolder)view.getTag();
                dump += " position: " + vh.position;
                if (vCurrent == view) {
                    dump += " (currentView)";
                }
                else if (vLeft == view) {
                    dump += " (leftEntryView)";
                }
                else if (vRight == view) {
                    dump += " (rightEntryView)";
                }
            }
            log.debug(message + " " + dump);
        }
    }


    /**
     * Animates step by step rather than jumping, and a higher index slides left. From 3 to 10 that
     * is 7 steps, which startCurrentOrNextViewAnimator turns into a jump to 5 followed by 5
     * animated steps; the same index does nothing.
     */
    public void setCurrentIndex(final int index) {
        if(index != getCurrentIndex()) {
            boolean slideLeft = index > getCurrentIndex();
            startCurrentOrNextViewAnimator(slideLeft, true, slideLeft ? index - getCurrentIndex() : getCurrentIndex() - index);
        }
    }



    /**
     * Static access to the protected removeDetachedView for callers that need to finish detaching
     * a child of this layout.
     */
    public static void detachView(final DiaryEntryLayout owner, final View view, boolean animate) {
        owner.removeDetachedView(view, animate);
    }

    /**
     * Rebuilds the layout from scratch whenever the adapter reports a change.
     */
    static class DataSetRebuildObserver extends DataSetObserver {

        final DiaryEntryLayout layout;

        DataSetRebuildObserver(DiaryEntryLayout layout) {
            this.layout = layout;
        }

        /**
         * Clears children and cache, resets the index to 0 if it no longer fits, as index 7 does
         * after the data shrinks to 5 entries, then adds the views again.
         */
        @Override
        public void onChanged() {
            if (layout.adapter == null) {
                return;
            }
            layout.removeAllViews();
            if (layout.getCurrentIndex() > layout.adapter.getCount() - 1) {
                layout.currentIndexProperty.setValue(0);
            }
            layout.updateData();
        }

        /**
         * Once the adapter is dropped, getNeighborIndex returns -1, and onIndexUpdated and the
         * slide listener do nothing until setAdapter is called again.
         */
        @Override
        public void onInvalidated() {
            layout.removeAllViews();
            layout.adapter = null;
        }
    }

    /**
     * End callback of one advancing step; remainingCount is the number of steps still owed
     * including this one, and onTouchEvent lowers it to 1 to stop a chain.
     */
    static class SlideStepEndListener extends AnimatorAdapter {

        final DiaryEntryLayout layout;

        private final boolean isSlideLeft;
        private int remainingCount;

        SlideStepEndListener(DiaryEntryLayout layout, boolean isSlideLeft, int remainingCount) {
            this.layout = layout;
            this.isSlideLeft = isSlideLeft;
            this.remainingCount = remainingCount;
        }

        /**
         * Clears animatorSet first so the next step can be stored and onTouchEvent has nothing
         * left to end, then moves the index one neighbour in the slide direction. On the last step
         * the children are updated with a layout request and the animating flags are cleared.
         * Otherwise the offsets are reset by hand, so the new current view starts at 0 with its
         * neighbours one width out, and the next step starts with one fewer.
         */
        @Override
        public void onAnimationEnd(final Animator animation) {
            if (layout.adapter != null) {
                layout.animatorSet = null;

                layout.currentIndexProperty.setValue(layout.getNeighborIndex(isSlideLeft));
                layout.onIndexUpdated(remainingCount - 1 <= 0);
                if (remainingCount - 1 <= 0) {
                    layout.animatingProperty.setValue(false);
                    layout.animatingIndexCountProperty.setValue(0);
                }
                else {
                    layout.viewHelper.currentViewX = 0;
                    layout.viewHelper.rightViewX = layout.getWidth();
                    layout.viewHelper.leftViewX = -layout.getWidth();
                    layout.startCurrentOrNextViewAnimator(isSlideLeft, true, remainingCount - 1);
                }
            }
        }
    }

    /**
     * Only clears the animating flags and leaves animatorSet in place, which the next touch ends,
     * cancels and clears.
     */
    static class SnapBackEndListener extends AnimatorAdapter {

        final DiaryEntryLayout layout;

        SnapBackEndListener(DiaryEntryLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            layout.animatingIndexCountProperty.setValue(0);
            layout.animatingProperty.setValue(false);
        }
    }

    /**
     * Animation target for the x offsets of the three visible slots; ObjectAnimator drives it by
     * property name, so the setter and getter names must match the strings in
     * startCurrentOrNextViewAnimator.
     */
    public static class ViewHelper {

        final DiaryEntryLayout owner;

        /**
         * False until onLayout sets the offsets; removeAllViews and a layout-requesting index
         * update clear it again.
         */
        public boolean initialized;
        public float leftViewX;
        public float currentViewX;
        public float rightViewX;


        /**
         * The -1 offsets only fill the gap until the first onLayout replaces them from the width.
         */
        public ViewHelper(final DiaryEntryLayout owner) {
            this.owner = owner;
            this.initialized = false;
            this.leftViewX = -1;
            this.currentViewX = -1;
            this.rightViewX = -1;
        }


        /**
         * Maps a view to its slot by identity with the cached left, current and right views,
         * checked in that order, so when indexes coincide the left offset wins; with two entries,
         * left and right are the same view. Any other view throws, and the message describes the
         * view only when debug logging is on.
         */
        public float getViewX(final View view) {
            if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(false))) {
                return this.leftViewX;
            }
            else if (view == this.owner.viewCache.get(this.owner.getCurrentIndex())) {
                return this.currentViewX;
            }
            else if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(true))) {
                return this.rightViewX;
            }
            else {
                String dump = "";
                if (this.owner.log.debugOn) {
                    final View vLeft = this.owner.viewCache.get(this.owner.getNeighborIndex(false));
                    final View vCurrent = this.owner.viewCache.get(this.owner.getCurrentIndex());
                    final View vRight = this.owner.viewCache.get(this.owner.getNeighborIndex(true));
                    dump += "";
                    dump += " w: " + view.getWidth();
                    dump += " h: " + view.getHeight();
                    final ViewHolder vh = (ViewHolder)view.getTag();
                    dump += " position: " + vh.position;
                    if (vCurrent == view) {
                        dump += " (currentView)";
                    }
                    else if (vLeft == view) {
                        dump += " (leftEntryView)";
                    }
                    else if (vRight == view) {
                        dump += " (rightEntryView)";
                    }
                    this.owner.log.debug("getX: " + dump);
                }
                throw new RuntimeException("unknonw view " + dump);
            }
        }



        /**
         * Uses the same slot lookup as getViewX, but an unknown view changes nothing; a layout is
         * requested either way.
         */
        public void setViewX(final View view, final float x) {
            if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(false))) {
                this.leftViewX = x;
            }
            else if (view == this.owner.viewCache.get(this.owner.getCurrentIndex())) {
                this.currentViewX = x;
            }
            else if (view == this.owner.viewCache.get(this.owner.getNeighborIndex(true))) {
                this.rightViewX = x;
            }
            this.owner.requestLayout();
        }

        /**
         * Called by the currentViewX animator on each frame, so every animated value triggers a
         * new layout.
         */
        public void setCurrentViewX(float x) {
            this.currentViewX = x;
            this.owner.requestLayout();
        }

        public void setLeftViewX(float x) {
            this.leftViewX = x;
            this.owner.requestLayout();
        }
        public void setRightViewX(float x) {
            this.rightViewX = x;
            this.owner.requestLayout();
        }

        /**
         * Read by ObjectAnimator for the start value, because the animators are given only an end
         * value.
         */
        public float getCurrentViewX() {
            return this.currentViewX;
        }

        public float getLeftViewX() {
            return this.leftViewX;
        }
        public float getRightViewX() {
            return this.rightViewX;
        }

    }
}
