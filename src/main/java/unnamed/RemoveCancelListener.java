/*
 * Dialog button handler that undoes the pending hide of a thought by calling cancelRemoval on the
 * adapter.
 */
package unnamed;

import android.content.DialogInterface;

class RemoveCancelListener implements DialogInterface.OnClickListener {
private final ThoughtTimelineAdapter adapter;

	RemoveCancelListener(ThoughtTimelineAdapter adapter) {
	this.adapter = adapter;
}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.cancelRemoval();
	}
}
