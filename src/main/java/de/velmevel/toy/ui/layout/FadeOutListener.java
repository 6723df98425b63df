/*
 * Moves the paging chain on after a card has slid off screen. On end it posts a refill of the card
 * with the current page, marks the card OUT_DONE, and at once calls animateCardsFrom(index + 1).
 * On cancel it only marks OUT_DONE, so the chain stops at this step.
 */
package de.velmevel.toy.ui.layout;

import android.os.Handler;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.AnimatorAdapter;
import unnamed.SearchAnimationPhase;

class FadeOutListener extends AnimatorAdapter
{
	final DeckLayout layout; 
	
	final private ThoughtCardView view; 
	final private float x; 
	final private int index; 
	final private boolean forward; 
	
	FadeOutListener(DeckLayout deckLayout, ThoughtCardView cardView, float newX, int theIndex, boolean fromLeft) {
		layout = deckLayout; 
		view = cardView; 
		x = newX; 
		index = theIndex; 
		forward = fromLeft; 
	}

	@Override
	public void onAnimationStart(Animator anim)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationStart OUT index: " + DeckLayout.getCardIndex(view)
				+ " newX: " + x + " view.x: " + ViewHelper.getX(view));
		}
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationEnd OUT index: " + DeckLayout.getCardIndex(view)
				+ " newX: " + x + " view.x: " + ViewHelper.getX(view));
		}
		Handler handler = layout.handler;
		// Posted, so the content swap runs after this callback while the card is off screen.
		handler.post(new PageUpdateRunnable(this, index, view));
		view.setAnimationPhase(SearchAnimationPhase.OUT_DONE);
		layout.animateCardsFrom(index + 1, forward);
	}

	@Override
	public void onAnimationCancel(Animator anim)
	{
		if (layout.log.debugOn)
		{
			layout.log.debug("onAnimationCancel OUT index: " + DeckLayout.getCardIndex(view));
		}
		view.setAnimationPhase(SearchAnimationPhase.OUT_DONE);
	}
}
