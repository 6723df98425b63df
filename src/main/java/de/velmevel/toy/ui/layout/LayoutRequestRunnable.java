/*
 * Posted after a size change so requestLayout runs once the current pass has finished.
 */
package de.velmevel.toy.ui.layout;

class LayoutRequestRunnable implements Runnable
{
	final DeckLayout layout; 
	
	LayoutRequestRunnable(DeckLayout deckLayout) {
	    layout = deckLayout; 
	}

	@Override
	public void run()
	{
		layout.requestLayout();
	}
}
