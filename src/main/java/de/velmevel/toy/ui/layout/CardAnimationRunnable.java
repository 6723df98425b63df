/*
 * Runs deferred card-geometry work on the layout's handler once a card's animation phase is back
 * to NONE.
 */
package de.velmevel.toy.ui.layout;

import de.velmevel.toy.ui.view.ThoughtCardView;

import java.util.ArrayList;

class CardAnimationRunnable implements Runnable
{
	final SearchPhaseCardListener listener; 
	
	final private int width; 
	final private int height; 
	final private ArrayList animators; 
	final private ThoughtCardView view; 
	final private boolean animated; 
	
	CardAnimationRunnable(SearchPhaseCardListener theListener, int theWidth, int theHeight, ArrayList theAnimators, ThoughtCardView cardView, boolean theAnimated) {
		listener = theListener; 
		width = theWidth; 
		height = theHeight; 
		animators = theAnimators; 
		view = cardView; 
		animated = theAnimated; 
	}
	
	@Override
	public void run()
	{
		// The layout may have been resized while the card was busy; in that case the captured work
		// is dropped.
		if (width == listener.layout.getWidth()
			&& height == listener.layout.getHeightCalculated())
		{
			listener.layout.createCardAnimators(animators, view, animated);
		}
	}
}
