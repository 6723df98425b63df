/*
 * Marks a card IN while its geometry animation set runs and NONE when the set ends. While the card
 * is IN, createCardAnimators defers new work for it.
 */
package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.AnimatorAdapter;
import unnamed.SearchAnimationPhase;

class CardPhaseListener extends AnimatorAdapter
{
	final DeckLayout layout; 
	final private ThoughtCardView view; 
	
	CardPhaseListener(DeckLayout deckLayout, ThoughtCardView cardView) {
		layout = deckLayout; 
		view = cardView; 
	}

	@Override
	public void onAnimationStart(Animator anim)
	{
		view.setAnimationPhase(SearchAnimationPhase.IN);
	}

	@Override
	public void onAnimationEnd(Animator anim)
	{
		view.setAnimationPhase(SearchAnimationPhase.NONE);
	}
}
