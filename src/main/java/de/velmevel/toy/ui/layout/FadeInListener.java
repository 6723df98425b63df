/*
 * Listens to the slide-in of a paging card. When debug logging is on, it logs start, end and
 * cancel with the target x and the current x. Both end and cancel set the card's phase back to
 * NONE, which frees geometry work that was waiting on it.
 */
package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.AnimatorAdapter;
import unnamed.SearchAnimationPhase;

class FadeInListener extends AnimatorAdapter
{
	final DeckLayout layout;
	
	final private ThoughtCardView view; 
	final private float x; 
	
	FadeInListener(DeckLayout deckLayout, ThoughtCardView cardView, float newX) {
		layout = deckLayout; 
		view = cardView; 
		x = newX; 
	}

	@Override
	public void onAnimationStart(Animator anim)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationStart IN index: " + DeckLayout.getCardIndex(view)
				+ " newX: " + x + " view.x: " + ViewHelper.getX(view));
		}
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationEnd IN index: " + DeckLayout.getCardIndex(view)
				+ " newX: " + x + " view.x: " + ViewHelper.getX(view));
		}
		view.setAnimationPhase(SearchAnimationPhase.NONE);
	}

	@Override
	public void onAnimationCancel(Animator anim)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationCancel IN index: " + DeckLayout.getCardIndex(view)
				+ " newX: " + x + " view.x: " + ViewHelper.getX(view));
		}
		view.setAnimationPhase(SearchAnimationPhase.NONE);
	}
}
