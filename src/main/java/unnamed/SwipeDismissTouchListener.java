/*
 * Lets the user swipe a list row sideways to dismiss it. onTouch finds the row under a
 * finger-down, drags and fades it during a mostly horizontal move, and on release either slides it
 * out or springs it back. A slide-out ends in SwipeOutEndListener, which calls performDismiss to
 * collapse the row. DismissAnimationEndListener then reports the collapsed positions through the
 * callback; it shares the pending list and counter with this class.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class SwipeDismissTouchListener
    implements android.view.View.OnTouchListener
{

    public SwipeDismissTouchListener( ListView listview,  DismissCallback dismisscallback)
    {
        // A width below 2 means the list hasn't been measured yet, so onTouch reads the real width
        // lazily.
        viewWidth = 1;
        pendingDismissals = new ArrayList<PendingDismissal>();
        pendingAnimationCount = 0;
        ViewConfiguration viewconfiguration = ViewConfiguration.get(listview.getContext());
        // Three times the platform slop, so a row starts moving only after a clearly deliberate
        // drag.
        touchSlop = 3 * viewconfiguration.getScaledTouchSlop();
        minimumFlingVelocity = viewconfiguration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = viewconfiguration.getScaledMaximumFlingVelocity();
        animationDuration = listview.getContext().getResources().getInteger(0x10e0000);
        listView = listview;
        callback = dismisscallback;
    }

    public void setEnabled( boolean flag)
    {
        paused = !flag;
    }

    /**
     * Returns a new listener on each call; it has an effect only once it is registered as the
     * list's scroll listener.
     */
    public AbsListView.OnScrollListener getScrollListener()
    {
        return new ScrollStateListener(this);
    }

    @Override
    public boolean onTouch( View view,  MotionEvent motionevent)
    {
        boolean handled = false;
        if(viewWidth < 2)
            viewWidth = listView.getWidth();
        switch(motionevent.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            // While paused, the down event is not handled and no tracker is created, so the rest
            // of the gesture is ignored.
            if(!paused)
            {
                Rect rect = new Rect();
                int i = listView.getChildCount();
                int ai[] = new int[2];
                listView.getLocationOnScreen(ai);
                // Raw screen coordinates minus the list's screen location give coordinates in the
                // list's frame, which match the children's hit rectangles.
                int x = (int)motionevent.getRawX() - ai[0];
                int y = (int)motionevent.getRawY() - ai[1];
                for(int i1 = 0; i1 < i; i1++)
                {
                    View child = listView.getChildAt(i1);
                    child.getHitRect(rect);
                    if(rect.contains(x, y))
                    {
                        downView = child;
                        break;
                    }
                }

                if(downView != null)
                {
                    downX = motionevent.getRawX();
                    downY = motionevent.getRawY();
                    try
                    {
                        // If the position can't be found, the gesture is dropped before a velocity
                        // tracker exists, so MOVE and UP do nothing for it.
                        downPosition = listView.getPositionForView(downView);
                    }
                    catch (Exception e)
                    {
                        log.fatalException("onTouch: ex: " + e.getMessage(), log.debugOn? e : null);
                        break;
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionevent);
                }

                // The touched view still receives the down event for its own handling, and
                // returning true keeps the gesture's later events coming to this listener.
                if(view != null)
                    view.onTouchEvent(motionevent);

                handled = true;
            }
            break;

        case MotionEvent.ACTION_UP:
        {
            float f4 = motionevent.getRawX() - downX;
            float f5 = motionevent.getRawY() - downY;
            if(velocityTracker != null)
            {
                velocityTracker.addMovement(motionevent);
                velocityTracker.computeCurrentVelocity(1000);
                Math.abs(velocityTracker.getXVelocity());
                Math.abs(velocityTracker.getYVelocity());
                boolean flag;
                boolean flag1;
                // Dismissal needs a drag beyond half the list width, using integer division: at
                // width 401 the threshold is 200, so a 201-pixel drag qualifies. The sign of the
                // drag picks the side the row leaves from.
                if(Math.abs(f4) > (float)(viewWidth / 2))
                {
                    flag = true;
                    flag1 = f4 > 0.0F;
                } else
                {
                    flag1 = false;
                    flag = false;
                }
                if(flag && swiping)
                {
                    // Copied because the fields are reset just below, before the slide-out ends.
                    View myDownView = downView;
                    int myDownPosition = downPosition;
                    // Counted here and decremented by DismissAnimationEndListener when the
                    // matching collapse ends.
                    pendingAnimationCount = 1 + pendingAnimationCount;
                    ViewPropertyAnimator.animate(downView).translationX(flag1 ? viewWidth : -viewWidth).alpha(0.0F).setDuration(animationDuration).setListener(new SwipeOutEndListener(this, myDownView, myDownPosition));
                    velocityTracker.recycle();
                    velocityTracker = null;
                    downX = 0.0F;
                    downView = null;
                    downPosition = -1;
                    swiping = false;
                    handled = true;
                    break;
                }
                // When the drag is too short or no horizontal swipe started, the row slides back
                // and fades in again.
                ViewPropertyAnimator.animate(downView).translationX(0.0F).alpha(1.0F).setDuration(animationDuration).setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0.0F;
                downView = null;
                downPosition = -1;
                swiping = false;
            }
            break;
        }

        case MotionEvent.ACTION_MOVE:
        {
            float f1 = motionevent.getRawX() - downX;
            float f2 = motionevent.getRawY() - downY;
            if(velocityTracker != null && !paused)
            {
                velocityTracker.addMovement(motionevent);
                // Swiping starts when the horizontal drag exceeds touchSlop and is more than six
                // times the vertical drag. With a slop of 24, dx 30 and dy 4 qualify, but dy 6
                // does not, because 6 × 6 = 36 > 30.
                if(Math.abs(f1) > (float)touchSlop && Math.abs(f1) > 6.0F * Math.abs(f2))
                {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // cancel the list's own touch handling while swiping
                    MotionEvent motionevent1 = MotionEvent.obtain(motionevent);
                    motionevent1.setAction(3 | motionevent.getActionIndex() << 8);
                    listView.onTouchEvent(motionevent1);
                    motionevent1.recycle();
                }

                if(swiping)
                {
                    ViewHelper.setTranslationX(downView, f1);
                    // Alpha falls twice as fast as the drag: at width 400, a 100-pixel drag gives
                    // 0.5, and 200 pixels or more give 0.
                    ViewHelper.setAlpha(downView, Math.max(0.0F, Math.min(1.0F, 1.0F - (2.0F * Math.abs(f1)) / (float)viewWidth)));
                    handled = true;
                }
            }
            break;
        }

        case MotionEvent.ACTION_CANCEL:
            if(velocityTracker != null)
            {
                ViewPropertyAnimator.animate(downView).translationX(0.0F).alpha(1.0F).setDuration(animationDuration).setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0.0F;
                downView = null;
                downPosition = -1;
                swiping = false;
            }
            break;

        default:
            break;
        }
        return handled;
    }

    /**
     * Collapses a swiped row from its current height down to 1 pixel. The row is registered as
     * pending before the animation starts, so its end listener will find it.
     */
    final void performDismiss( View view, int i)
    {
        ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        int j = view.getHeight();
        ValueAnimator valueanimator = ValueAnimator.ofInt(new int[] {
            j, 1
        });
        valueanimator.setDuration(animationDuration);
        valueanimator.addListener(new DismissAnimationEndListener(this, view, j));
        valueanimator.addUpdateListener(new DismissHeightUpdateListener(this, layoutparams, view));
        pendingDismissals.add(new PendingDismissal(this, i, view));
        valueanimator.start();
    }

    protected final Logger log = Logger.getLogger(getClass());
    private long animationDuration;
    ListView listView;
    DismissCallback callback;
    private int touchSlop;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    private boolean paused;
    private int viewWidth;
    List<PendingDismissal> pendingDismissals;
    /**
     * Number of collapse animations still running; pending dismissals are reported only when it
     * returns to 0.
     */
    int pendingAnimationCount;

}
