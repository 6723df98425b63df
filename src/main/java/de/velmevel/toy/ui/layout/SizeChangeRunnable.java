/*
 * Posted by SizeChangeListener; calls onSizeChanged with the current width and height as both the
 * new and the old values.
 */
package de.velmevel.toy.ui.layout;

class SizeChangeRunnable implements Runnable
{
	final SizeChangeListener listener; 

	SizeChangeRunnable(SizeChangeListener sizeChangeListener) {
		listener = sizeChangeListener; 
	}

	@Override
	public void run()
	{
		listener.layout.onSizeChanged(listener.layout.getWidth(), listener.layout.getHeight(),
			listener.layout.getWidth(), listener.layout.getHeight());
	}
}
