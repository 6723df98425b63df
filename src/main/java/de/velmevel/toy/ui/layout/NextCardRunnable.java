/*
 * Delayed paging step, used when no card is left to slide out; it moves on to the next step so the
 * remaining cards still slide in.
 */
package de.velmevel.toy.ui.layout;

class NextCardRunnable implements Runnable
{
	final DeckLayout layout; 
	
	final private int index; 
	final private boolean forward; 
	
	NextCardRunnable(DeckLayout deckLayout, int cardIndex, boolean fromLeft) {
		layout = deckLayout; 
		index = cardIndex; 
		forward = fromLeft; 
	}
	
	@Override
	public void run()
	{
		layout.animateCardsFrom(index + 1, forward);
	}
}
