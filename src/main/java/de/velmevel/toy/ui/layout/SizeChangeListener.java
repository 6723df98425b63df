/*
 * Re-runs onSizeChanged with the current size as both new and old whenever search mode changes, so
 * cards pick up the 1.7 or 2.0 height factor. Off the main thread the call is posted.
 */
package de.velmevel.toy.ui.layout;

import android.annotation.SuppressLint;

import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;
import unnamed.BitmapUtils;

class SizeChangeListener implements PropertyChangeListener2
{
	final DeckLayout layout;

	SizeChangeListener(DeckLayout deckLayout) {
		layout = deckLayout; 
	}

	@SuppressLint("NewApi")
	@Override
	public void propertyChange(PropertyChangeRecord e)
	{
		if (BitmapUtils.isMainThread2())
		{
			layout.onSizeChanged(layout.getWidth(), layout.getHeight(), layout.getWidth(),
				layout.getHeight());
		}
		else
		{
			layout.getHandler().post(new SizeChangeRunnable(this));
		}
	}
}
