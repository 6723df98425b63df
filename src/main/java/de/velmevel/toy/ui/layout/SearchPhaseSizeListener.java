/*
 * Holds back a size change that arrived while the pager's search animation was running. On the
 * first change that leaves the phase at NONE, it removes itself. It then replays onSizeChanged
 * with the stored sizes, but only if the current width and height still equal the stored new ones;
 * otherwise the stored change is dropped.
 */
package de.velmevel.toy.ui.layout;

import unnamed.BoundProperty;
import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;
import unnamed.SearchAnimationPhase;

class SearchPhaseSizeListener implements PropertyChangeListener2
{
	final DeckLayout layout;

	final private BoundProperty<SearchAnimationPhase> phase;
	final private int newWidth;
	final private int newHeight;
	final private int oldWidth;
	final private int oldHeight;

	SearchPhaseSizeListener(DeckLayout deckLayout,
		BoundProperty<SearchAnimationPhase> thePhase, int w, int h, int oldw, int oldh) {
		layout = deckLayout;
		phase = thePhase;
		newWidth = w;
		newHeight = h;
		oldWidth = oldw;
		oldHeight = oldh;
	}

	@Override
	public void propertyChange(PropertyChangeRecord e)
	{
		if (phase.get() == SearchAnimationPhase.NONE)
		{
			phase.removeListener(this);
			int currentWidth = layout.getWidth();
			// Compared against getHeight(), not getHeightCalculated().
			int currentHeight = layout.getHeight();

			if (layout.log.debugOn)
			{
				layout.log.debug("onSizeChanged$propertyChange: enter w: "
					+ newWidth + " h: " + newHeight
					+ " oldw: " + oldWidth + " oldh: " + oldHeight + " searchMode: "
					+ layout.searchMode.get() + " currentW: " + currentWidth + " currentH: "
					+ currentHeight);
			}

			if (newWidth == currentWidth && newHeight == currentHeight)
			{
				layout.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
			}
		}
	}
}
