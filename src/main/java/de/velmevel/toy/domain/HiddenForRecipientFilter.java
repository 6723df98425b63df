package de.velmevel.toy.domain;

import unnamed.Box;
import unnamed.Filter;

/**
 * Matches visible comments that are hidden for recipients.
 */
class HiddenForRecipientFilter implements Filter<Comment> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean check(final Box<Boolean> box, final Comment object) {
		final Boolean result;
		if (object.getHidden()) {
			result = false;
		} else if (object.getHiddenForRecipients()) {
			box.value = true;
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
