/*
 * Reacts to a change of a card's configuration property by snapping that card to its new geometry
 * without animation. The configuration picks between the landscape and portrait card shapes. On
 * the main thread this happens at once. On any other thread a CardRefreshRunnable is posted, and
 * if the layout has no handler the change is logged as fatal and dropped.
 */
package de.velmevel.toy.ui.layout;

import android.os.Handler;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.BitmapUtils;
import unnamed.PropertyChangeRecord;
import unnamed.StrongPropertyListener;

class ConfigurationPropertyListener implements StrongPropertyListener
{
	final DeckLayout layout; 
	
	ConfigurationPropertyListener(DeckLayout deckLayout) {
		layout = deckLayout; 
	}

	@Override
	public void propertyChange(final PropertyChangeRecord e)
	{
		// The event source must be a ThoughtCardView.
		final ThoughtCardView cardView = (ThoughtCardView) e.getSource();
		if (layout.log.debugOn)
		{
			layout.log.debug("thoughtCardConfigurationChangeListener$propertyChange: index: "
				+ DeckLayout.getCardIndex(cardView) + " e.property: " + e.getPropertyName()
				+ " e.ov: " + e.getOldValue() + " e.nv: " + e.getNewValue());
		}
		if (BitmapUtils.isMainThread2())
		{
			layout.animateCard(cardView, false);
		}
		else
		{
			Handler handler = layout.getHandler();
			if (handler == null || e == null)
			{
				layout.log
					.fatal("onVisibilityChanged$propertyChange: getHandler() retuened null");
			}
			else
			{
				handler.post(new CardRefreshRunnable(this, cardView));
			}
		}
	}

}
