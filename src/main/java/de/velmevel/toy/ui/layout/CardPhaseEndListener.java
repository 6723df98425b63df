/*
 * Sets a card's animation phase back to NONE when an animator set ends, which lets any geometry
 * work deferred for that card go ahead.
 */
package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.AnimatorAdapter;
import unnamed.SearchAnimationPhase;

class CardPhaseEndListener extends AnimatorAdapter
{
	final DeckLayout layout; 
	
	final private ThoughtCardView view; 
	
	CardPhaseEndListener(DeckLayout deckLayout, ThoughtCardView cardView) {
		layout = deckLayout; 
		view = cardView; 
	}
	
	@Override
	public void onAnimationEnd(Animator anim)
	{
		view.setAnimationPhase(SearchAnimationPhase.NONE);
	}
}
