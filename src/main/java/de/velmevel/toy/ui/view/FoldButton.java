/*
 * Works as an image button that shows a fold or unfold image for a FoldState and colours its
 * parent row according to whether a first Thought is valid under ThoughtService. While its window
 * is visible, it listens for changes on that thought and checks the row background again on each
 * change. updateState and updateHasNewThoughts move themselves to the main thread when called from
 * a background thread. Animated updates are not started here: the rotation animator is added to
 * the caller's list, and the caller plays it.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Thought;

import java.util.ArrayList;

import unnamed.AnimatorAdapter;
import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.FoldState;
import unnamed.Logger;
import unnamed.PropertyChangeRecord;
import unnamed.ThoughtService;

public class FoldButton
    extends ImageButton
    implements AppPropertyListener
{

    /**
     * Cleared when the animation ends, so a later updateState cancels only an animation that is
     * still running.
     */
    protected ObjectAnimator foldAnimator;
    /**
     * Taken from getParent the first time a thought is checked; the cast requires the parent to be
     * a LinearLayout.
     */
    protected LinearLayout
        parentLayout;
    protected Thought
        firstThought;
    protected Logger
        log = Logger.getLogger(getClass());

    public FoldButton(Context context)
    {
        super(context);
    }

    public FoldButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FoldButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 
     * Updates the fold image, either directly or by adding a rotation animation to the given list.
     * Calls from a background thread are posted to the main thread.
     * 
     * @param animators
     * @param foldState
     * @param animate
     */
    public void updateState(final ArrayList<Animator> animators, final FoldState foldState, final boolean animate)
    {
        // The call is posted to this view's own queue and repeated with the same arguments on the
        // main thread.
        if (BitmapUtils.isBackgroundThread())
        {
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    updateState(animators, foldState, animate);
                }

            });
        } else
        {
            if (log.debugOn)
            {
                log.debug("updateForState: newFoldState: " + foldState);
            }
            // The row background is refreshed before the image, on both the animated and the
            // direct path.
            updateHasNewThoughts(animate);

            // A rotation still running is cancelled so two rotations do not overlap.
            if (foldAnimator != null && foldAnimator.isRunning())
            {
                foldAnimator.cancel();
            }

            if (!animate)
            {
                setFoldImage(foldState);
            } else
            {
                // A full turn is used, so the button ends at the angle it started at: 0 to 360
                // when folding, otherwise 0 to -360.
                float r1 = 0;
                float r2 = -360;
                if (foldState == FoldState.ViewStateFolded)
                {
                    r2 = -1 * r2;
                }
                if (log.debugOn)
                {
                    log.debug("updateState: r1: " + r1 + " r2: " + r2);
                }
                foldAnimator = ObjectAnimator.ofFloat(this, "rotation", r1, r2);
                foldAnimator.addListener(new AnimatorAdapter()
                {

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        foldAnimator = null;
                    }

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        super.onAnimationStart(animation);
                        // The image is swapped when the animation starts, not when it is added, so
                        // it changes only once the caller plays the animators.
                        setFoldImage(foldState);

                    }

                });
                // With a repeat count of 2 the turn runs three times, 100 ms each, 300 ms in all.
                foldAnimator.setDuration((long) 100);
                foldAnimator.setRepeatCount(2);
                animators.add(foldAnimator);
            }

        }
    }

    /**
     * @param foldState the state whose image is shown
     */
    public void setFoldImage(FoldState foldState)
    {
        // Any state other than ViewStateFolded shows the fold image.
        if (foldState == FoldState.ViewStateFolded)
        {
            this.setImageResource(R.drawable.diary_unfold_button_thumb);
        } else
        {
            this.setImageResource(R.drawable.diary_fold_button_thumb);
        }
    }

    /**
     * Set first messages indicator of fold button
     */
    protected void updateHasNewThoughts(final boolean validFlag)
    {
        if (BitmapUtils.isBackgroundThread())
        {
            try
            {
                // A view that is not attached has no handler, and the exception that results is
                // logged instead of passed on.
                getHandler().post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        updateHasNewThoughts(validFlag);
                    }

                });
            } catch (Exception e)
            {
                // The exception is passed to the log only while debug logging is on.
                log.fatalException("updateHasNewThoughts: could not call updateHasNewThoughts in main thread.",
                        log.debugOn ? e : null);
            }
        } else
        {
            // Without a first thought, this button's and the parent row's backgrounds are reset.
            // Otherwise the parent row's background shows whether the thought is valid.
            if (firstThought == null)
            {
                if (log.debugOn)
                {
                    log.debug("updateHasNewThoughts: firstThoughtCardView: " + firstThought);
                }
                this.setBackgroundResource(R.drawable.drawer_entry_background_button);
                if (parentLayout != null)
                {
                    parentLayout.setBackgroundResource(R.drawable.drawer_entry_background_button);
                }
            } else
            {
                if (parentLayout == null)
                {
                    parentLayout = (LinearLayout) getParent();
                }
                // A valid first thought gives the row the has-new background; an invalid one gives
                // it the plain button background.
                if (ThoughtService.getInstance().isThoughtValid(firstThought))
                {
                    parentLayout.setBackgroundResource(R.drawable.drawer_entry_background_has_new);
                } else
                {
                    parentLayout.setBackgroundResource(R.drawable.drawer_entry_background_button);
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeRecord e)
    {
        if (log.debugOn)
        {
            log.debug("propertyChange e: " + e);
        }
        // Any change on the thought refreshes only the background, never the fold image.
        updateHasNewThoughts(false);
    }

    /**
     * @param firstThought1 the firstThought to set
     */
    public void setFirstThought(Thought firstThought1)
    {
        // A listener may have been registered while the window was visible, so any previous one
        // is removed.
        if(this.firstThought!=null){
            firstThought.getChangeSupport().removeListener(this);
        }
        firstThought = firstThought1;
        // The listener is added only while visible, matching onWindowVisibilityChanged, which adds
        // it when the window shows and removes it when it hides.
        if (getVisibility() == View.VISIBLE && firstThought != null)
        {
            firstThought.getChangeSupport().addListener(this);
        }
        // Also runs when the thought is set to null, which resets both backgrounds.
        updateHasNewThoughts(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (firstThought != null)
        {
            // Changes made while the window was hidden were not heard, so the background is
            // checked again on becoming visible.
            if (visibility == View.VISIBLE)
            {
                firstThought.getChangeSupport().addListener(this);
                updateHasNewThoughts(false);
            } else
            {
                firstThought.getChangeSupport().removeListener(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Once detached, the thought stops calling back into this view.
        super.onDetachedFromWindow();
        if (firstThought != null)
        {
            firstThought.getChangeSupport().removeListener(this);
        }
    }

}
