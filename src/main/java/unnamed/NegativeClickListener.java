/*
 * Listener for the negative dialog button: it stores false in the shared buttonClicked flag, then
 * lets the owning activity handle the click.
 */
package unnamed;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener
{
	final AlertActivity owner;


	NegativeClickListener(AlertActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		AlertActivity.buttonClicked = false;
		owner.onNegativeClick(dialog, which);
	}
}
