/*
 * Works as a FlipView whose pages wrap around: flipping before the first page continues at the
 * last page, and flipping past the last page continues at the first. setFlipDistance treats every
 * 180 units of distance as one page and maps an out-of-range page index back into range. When the
 * page changes, the views for the page and its two neighbours are rebuilt, with the first and last
 * pages counting as neighbours of each other. onTouchEvent handles move events itself so that
 * drags feed into this wrapping. setAdapterAtPage installs an adapter and starts at a chosen page.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import se.emilsjolander.flipview.FlipView;

import de.velmevel.toy.ui.view.DynamicFlipView;
import unnamed.Logger;
import unnamed.ViewHolder;

public class FlipEndlessView
    extends FlipView
{

    protected final Logger
        log = Logger.getLogger(getClass());

    public FlipEndlessView(Context context)
    {
        super(context);
    }

    public FlipEndlessView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FlipEndlessView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null unless L, L.a and L.d all hold; it also returns null when L.a's tag is null.
     */
    public DynamicFlipView getCurrentDynamicFlipView()
    {
        DynamicFlipView result = null;
        if (L != null && L.a != null && L.d)
        {
            ViewHolder vg = (ViewHolder) L.a.getTag();
            result = (vg == null) ? null : vg.listView;
        }
        return result;
    }

    /**
     * Wraps the flip distance around, so that flipping past the last page leads to the first one and vice versa.
     */ 
    @Override
    protected void setFlipDistance(float distance)
    {
        // With no pages, Q is reset to 0, R and T to -1, and b is called.
        if(getPageCount() < 1)
        {
            Q = 0.f;
            R = -1;
            T = -1;
            b();
        }else if (distance != Q)
        {
            // For example, with 5 pages a distance of -100 rounds to page -1, so dest becomes 4
            // and distance becomes 720 + (-100 + 180) = 800, which still rounds to page 4. A
            // distance of 820 rounds to page 5, so dest becomes 0 and distance becomes -(180 -
            // 100) = -80, which rounds to page 0.
            int dest = Math.round(distance / 180);
            if(dest < 0)
            {
                dest += getPageCount();
                distance = dest * 180 + (distance % 180.f + 180.f);
            }else if(dest > getPageCount() - 1)
            {
                dest = 0;
                distance = 0 - (180.f - distance % 180.f);
            }
            Q = distance;
            // The page views are rebuilt only when the page index changes; a move within the same
            // page only redraws.
            if(R!=dest)
            {
                R = dest;
                T = I.getItemId(R);
                b();
                // When the page is 0 and there is more than one page, the view before it comes
                // from the last page; a single page gets no neighbours.
                if (R > 0) {
                    a(K, R - 1);
                    addView(K.a);
                } else if (getPageCount() > 1 && R == 0) {
                    a(K, getPageCount() - 1);
                    addView(K.a);
                }

                if (R >= 0 && R < getPageCount()) {
                    a(L, R);
                    addView(L.a);
                }

                // This mirrors the case above: the last page's next neighbour is page 0.
                if (R < getPageCount() - 1) {
                    a(M, R + 1);
                    addView(M.a);
                } else if (getPageCount() > 1 && R == getPageCount() - 1) {
                    a(M, 0);
                    addView(M.a);
                }
            }

            // A redraw happens on every distance change with at least one page, whether or not the
            // page changed.
            invalidate();
        }
    }

    /**
     * Handles move events itself when there is more than one page, so that the flip distance can wrap around.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        // With one page or none, nothing can wrap, so all handling is left to FlipView.
        if (getPageCount() <= 1)
        {
            result = super.onTouchEvent(ev);
        }else
        {
            final int action = ev.getAction();

            // Only ACTION_MOVE is handled here; every other action goes to FlipView.
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_MOVE:
                    if (!x || (!v && !y)) {
                        return false;
                    }
                    if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_OUTSIDE) {
                        y = false;
                    } else {
                        y = true;
                    }
                    b(ev);

                    // Check if we are in the middle of a gesture
                    if (!v) {
                        final int pointerIndex =
                                MotionEventCompat.findPointerIndex(ev, D);
                        // If the pointer D is no longer in the event, D is marked invalid, which
                        // stops the flip below.
                        if (pointerIndex == -1) {
                            D = MotionEvent.INVALID_POINTER_ID;
                        } else {
                            final float x = MotionEventCompat.getX(ev, pointerIndex);
                            final float dx = x - B;
                            final float xDiff = Math.abs(dx);
                            final float y = MotionEventCompat.getY(ev, pointerIndex);
                            final float dy = y - C;
                            final float yDiff = Math.abs(dy);
                            // A gesture starts once the movement reaches past z on one axis and is
                            // larger than the movement on the other axis. When u is set, that axis
                            // is vertical; otherwise it is horizontal.
                            if ((u && (yDiff > z && yDiff > xDiff))
                                    || (!u && (xDiff > z && xDiff > yDiff))) {
                                v = true;
                                B = x;
                                C = y;
                            }
                        }
                    }

                    if (v) {
                        // Scroll to follow the motion event
                        final int pointerIndex =
                                MotionEventCompat.findPointerIndex(ev, D);
                        if (pointerIndex == -1) {
                            D = MotionEvent.INVALID_POINTER_ID;
                        } else {
                            final float x = MotionEventCompat.getX(ev, pointerIndex);
                            final float deltaX = B - x;
                            final float y = MotionEventCompat.getY(ev, pointerIndex);
                            final float deltaY = C - y;
                            B = x;
                            C = y;
                            // One page size in pixels equals 180 units of distance. For example,
                            // on a 720 px wide page, a 360 px drag adds 360 / (720 / 180) = 90.
                            final float moveDistance = (u ? deltaY : deltaX);
                            final int pageSize = m() ? getHeight() : getWidth();
                            setFlipDistance(Q + (moveDistance / (pageSize / 180.f)));
                        }
                    }

                    if (D == MotionEvent.INVALID_POINTER_ID) {
                        // Stop flipping once the pointer is lost
                        y = false;
                    }

                    // A move event that gets this far is always reported as handled.
                    result = true;
                    break;
                default:
                    result = super.onTouchEvent(ev);
                    break;
            }

        }
        return result;
    }

    public void setAdapterAtPage(ListAdapter adapter, int page)
    {
        // A null or empty adapter, or a start page below 1, falls back to the plain setAdapter.
        if(adapter == null || adapter.getCount() == 0 || page < 1)
        {
            setAdapter(adapter);
        }else
        {
            // The observer is removed from the old adapter before it is replaced, so the old
            // adapter stops reporting changes to this view.
            if (I != null)
            {
                I.unregisterDataSetObserver(p);
            }
            removeAllViews();
            I = adapter;
            c();
            if (adapter != null)
            {
                I.registerDataSetObserver(p);
                H.a(I.getViewTypeCount());
                H.a();
            }

            // Setting both to -1 makes sure the next setFlipDistance sees a changed distance and
            // page for any real page.
            R = -1;
            Q = -1;
            a(page);

            l();
        }
    }
}
