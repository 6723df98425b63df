/*
 * Holds the friend uids whose birthday read state GetRefresh resets; each new instance is
 * announced through BaseJsonRequest as an INSTANCE_CREATED change.
 */
package de.velmevel.toy.bl.req;

import java.util.List;

import unnamed.BaseJsonRequest;

public class Birthdays{

	public Birthdays() {
		BaseJsonRequest
			.firePropertyChange("INSTANCE_CREATED", null, this);	// new instance notification
	}

	protected List<Long> friendUids;

	public List<Long> getFriendUids() {
		return friendUids;
	}

	public void setFriendUids(List<Long> friendUids) {
		this.friendUids = friendUids;
	}

}
