/*
 * Waits on one card's animation phase on behalf of createCardAnimators. Every phase change is
 * checked, but only a change to NONE acts. The listener then removes itself, so it fires at most
 * once. It posts a CardAnimationRunnable carrying the width, height, animator list and animate
 * flag captured at registration.
 */
package de.velmevel.toy.ui.layout;

import de.velmevel.toy.ui.view.ThoughtCardView;

import java.util.ArrayList;

import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;
import unnamed.SearchAnimationPhase;

class SearchPhaseCardListener implements PropertyChangeListener2
{
	final DeckLayout layout; 
	
	final private ThoughtCardView view; 
	final private int width; 
	final private int height; 
	final private ArrayList animators; 
	final private boolean animated; 
	
	SearchPhaseCardListener(DeckLayout deckLayout, ThoughtCardView cardView, int theWidth, int theHeight, ArrayList theAnimators, boolean theAnimated) {
		layout = deckLayout; 
		view = cardView; 
		width = theWidth; 
		height = theHeight;
		animators = theAnimators; 
		animated = theAnimated; 
	}
	
	@Override
	public void propertyChange(PropertyChangeRecord e)
	{
		if (view.getAnimationPhase().get() == SearchAnimationPhase.NONE)
		{
			view.getAnimationPhase().removeListener(this);
			layout.getHandler().post(
				new CardAnimationRunnable(this, width, height, animators, view, animated));
		}
	}
}
