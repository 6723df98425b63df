/*
 * Listener for the neutral dialog button: it stores true in the shared buttonClicked flag, then
 * lets the owning activity handle the click.
 */
package unnamed;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener
{
	final AlertActivity owner;


	NeutralClickListener(AlertActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		AlertActivity.buttonClicked = true;
		owner.onNeutralClick(dialog, which);
	}
}
