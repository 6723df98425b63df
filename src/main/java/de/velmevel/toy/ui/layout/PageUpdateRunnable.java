/*
 * Posted once a card is off screen; it asks the pager to fill the card with the current page's
 * content for this chain step.
 */
package de.velmevel.toy.ui.layout;

import de.velmevel.toy.ui.view.ThoughtCardView;

class PageUpdateRunnable implements Runnable
{
	final FadeOutListener listener; 
	
	final private int index; 
	final private ThoughtCardView view; 
	
	PageUpdateRunnable(FadeOutListener theListener, int cardIndex, ThoughtCardView cardView) {
		listener = theListener; 
		index = cardIndex; 
		view = cardView; 
	}
	@Override
	public void run()
	{
		listener.layout.dataSource.updateViewForCurrentPage(index, view);
	}
}
