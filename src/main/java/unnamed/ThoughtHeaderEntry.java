package unnamed;

import de.velmevel.toy.domain.Thought;

/**
 * wrapper class for distinction between a thought header and a thought object in the adapter
 */
class ThoughtHeaderEntry extends ThoughtContentEntry {

	/**
	 * The provider is not stored; only the thought is kept.
	 */
	ThoughtHeaderEntry(TimelineListProvider provider, Thought thought) {
		super(thought);
	}
	
}
