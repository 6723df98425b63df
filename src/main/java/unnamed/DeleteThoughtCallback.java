/*
 * Handles the result of deleting a thought. On failure it logs the error and makes the adapter
 * show the hidden thought again; on success it asks the timeline activity to reload.
 */
package unnamed;

import de.velmevel.toy.domain.Thought;

class DeleteThoughtCallback extends ThoughtItem {
private final ThoughtTimelineAdapter adapter;

DeleteThoughtCallback(ThoughtTimelineAdapter adapter) {
	this.adapter = adapter;
}
	
	@Override
	public boolean error(NetworkingResult<Thought> response) {
		log.error("removeThoughtFromDB: Could not delete Thought!"+response.error);
		adapter.cancelRemoval();
		return super.error(response);
	}

	@Override
	public boolean success(NetworkingResult<Thought> response) {
		adapter.timeLineActivity.reloadContent();
		return super.success(response);
	}
}
