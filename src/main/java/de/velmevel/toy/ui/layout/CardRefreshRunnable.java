/*
 * Posted when a card's configuration changes off the main thread; it snaps that card to its new
 * geometry without animation.
 */
package de.velmevel.toy.ui.layout;

import de.velmevel.toy.ui.view.ThoughtCardView;

class CardRefreshRunnable implements Runnable
{
	final ConfigurationPropertyListener listener; 
	
	final private ThoughtCardView card; 
	
	CardRefreshRunnable(ConfigurationPropertyListener theListener, ThoughtCardView theCard) {
		listener = theListener;
		card = theCard; 
	}

	@Override
	public void run()
	{
		listener.layout.animateCard(card, false);
	}
}
