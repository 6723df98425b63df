/*
 * Carries a createCardAnimators call from a background thread onto the layout's handler. Animators
 * it creates are added to the same list the original caller passed in.
 */
package de.velmevel.toy.ui.layout;

import de.velmevel.toy.ui.view.ThoughtCardView;

import java.util.ArrayList;

class CreateAnimatorsRunnable implements Runnable
{
	final DeckLayout layout;
	
	private final ArrayList animators; 
	private final ThoughtCardView view; 
	private final boolean animated; 
	
	CreateAnimatorsRunnable(DeckLayout deckLayout, ArrayList theAnimators, ThoughtCardView cardView, boolean theAnimated) {
		layout = deckLayout; 
		animators = theAnimators; 
		view = cardView; 
		animated = theAnimated; 
	}

	@Override
	public void run()
	{
		layout.createCardAnimators(animators, view, animated);
	}
}
