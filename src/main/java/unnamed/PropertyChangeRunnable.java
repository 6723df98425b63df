/*
 * Replays one property change event on DiaryEntryAdapter2 when run, so the adapter can handle that
 * event later through its handler.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

class PropertyChangeRunnable implements Runnable
{
	final DiaryEntryAdapter2 owner;
	private final PropertyChangeEvent event;


	PropertyChangeRunnable(DiaryEntryAdapter2 owner, PropertyChangeEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	@Override
	public void run()
	{
		owner.propertyChange(event);
	}

}
