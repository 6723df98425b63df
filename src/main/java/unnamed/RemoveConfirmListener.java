/*
 * Dialog button handler that deletes the thought at the position captured when the dialog was
 * built, which is the same index the adapter is hiding.
 */
package unnamed;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener {
private final ThoughtTimelineAdapter adapter;
private final int position;

	RemoveConfirmListener(ThoughtTimelineAdapter adapter, int position) {
	this.adapter = adapter;
	this.position = position;
}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.deleteThought(position);
	}
}
