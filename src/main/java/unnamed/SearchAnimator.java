/*
 * Runs a two-phase search transition on a MainActivity: out views slide up past the top, then in
 * views slide down into a stack, each phase played as one 100 ms AnimatorSet. animateOut sets
 * phase OUT and plays the out set. The out set's OutAnimationListener starts the in phase when the
 * set ends; with nothing to move out, the in phase starts at once. The in phase sets IN, and the
 * phase becomes NONE when its set ends. Animators added with addOutAnimator or addInAnimator join
 * their phase's set. setOutViews and setInViews must be called before animateOut, because
 * createAnimators reads the arrays' lengths.
 */
package unnamed;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchAnimator
{

	/**
	 * Read by OutAnimationListener, which checks it for null; it may stay unset.
	 */
	Animator.AnimatorListener outListener;
	Animator.AnimatorListener inListener;
	final MainActivity activity;
	private View[] outViews;
	private View[] inViews;
	private List<Animator> outAnimators;
	private List<Animator> inAnimators;

	public SearchAnimator(MainActivity activity)
	{
		this.activity = activity;
	}

	public void setOutViews(View... outViews)
	{
		this.outViews = outViews;
	}

	public void setInViews(View... inViews)
	{
		this.inViews = inViews;
	}

	public SearchAnimator setInListener(Animator.AnimatorListener inListener)
	{
		this.inListener = inListener;
		return this;
	}

	public SearchAnimator addInAnimator(Animator animator)
	{
		if (this.inAnimators == null)
		{
			this.inAnimators = new ArrayList<Animator>();
		}
		this.inAnimators.add(animator);
		return this;
	}

	public SearchAnimator addOutAnimator(Animator animator)
	{
		if (this.outAnimators == null)
		{
			this.outAnimators = new ArrayList<Animator>();
		}
		this.outAnimators.add(animator);
		return this;
	}

	public void animateOut()
	{
		activity.setSearchAnimationPhase(SearchAnimationPhase.OUT);
		playOutAnimation();
	}

	private void playOutAnimation()
	{
		List<Animator> outs = createAnimators(outViews);
		if (outAnimators != null)
		{
			outs.addAll(outAnimators);
		}
		// Nothing to move out: the phase goes OUT then IN without waiting.
		if (outs.size() == 0)
		{
			playInAnimation();
		}
		else
		{
			AnimatorSet outAnimatorSet = new AnimatorSet();
			outAnimatorSet.setDuration(100);
			outAnimatorSet.playTogether(outs);
			outAnimatorSet.addListener(new OutAnimationListener(this));
			outAnimatorSet.start();
		}
	}

	final void playInAnimation()
	{
		activity.setSearchAnimationPhase(SearchAnimationPhase.IN);
		List<Animator> ins = createAnimators(inViews);
		if (inAnimators != null)
		{
			ins.addAll(inAnimators);
		}
		AnimatorSet inAnimatorSet = new AnimatorSet();
		inAnimatorSet.setDuration(100);
		inAnimatorSet.playTogether(ins);
		// NONE is set from InAnimationListener. Without an inListener it is set when the
		// animation ends.
		if (inListener != null)
		{
			inAnimatorSet.addListener(new InAnimationListener(this));
		}
		else
		{
			inAnimatorSet.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					activity.setSearchAnimationPhase(SearchAnimationPhase.NONE);
				}
			});
		}
		inAnimatorSet.start();
	}

	/**
	 * Out views move up by their own height above the top, so y 40 with height 60 targets -100. In
	 * view 0 targets 0, and each later view sits below the one before it. Heights 50, 30, 20 give
	 * targets 0, 50, 80.
	 */
	protected List<Animator> createAnimators(View[] views)
	{
		float newY = 0;
		List<Animator> animators = new ArrayList<Animator>();
		// Direction is chosen by reference identity with outViews, so an equal but different array
		// is treated as in views.
		boolean out = views == outViews;
		for (int i = 0; i < views.length; i++)
		{
			View v = views[i];
			if (out)
			{
				float vY = ViewHelper.getY(v);
				// Folds negative zero to 0 before the out target is computed.
				newY = vY == -0 ? 0 : vY;
				newY = -(newY + v.getHeight());
			}
			else
			{
				// In views are made visible before their targets are computed.
				if (v.getVisibility() != View.VISIBLE)
				{
					v.setVisibility(View.VISIBLE);
				}

				if (i > 0)
				{
					newY += views[i - 1].getHeight();
				}
			}
			newY = (newY == -0) ? 0 : newY;
			if (activity.log.debugOn)
			{
				activity.log.debug((out ? "OUT" : "IN") + "createAnimators" + " newY: " + newY
						+ " ViewHelper.getY(" + v + "): " + ViewHelper.getY(v) + " height: " + v.getHeight());
			}
			// A view already at its target gets no animator. An out view already there is hidden
			// at once instead of at animation end.
			if (ViewHelper.getY(v) != newY)
			{
				Animator outAnimator = ObjectAnimator.ofFloat(v, "y", newY);
				outAnimator.addListener(new ViewAnimatorListener(this, out, newY, v));
				animators.add(outAnimator);
			}
			else
			{
				if (out && v.getVisibility() != View.GONE)
				{
					v.setVisibility(View.GONE);
				}
			}

		}
		return animators;
	}


}
