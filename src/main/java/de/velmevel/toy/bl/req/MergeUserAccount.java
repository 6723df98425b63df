package de.velmevel.toy.bl.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of toy/33/user/mergeAccount: the account that was kept and the one merged into it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeUserAccount {

	protected Long userUid;
	protected Long mergedUserUid;

	public Long getUserUid() {
		return userUid;
	}

	public void setUserUid(Long userUid) {
		this.userUid = userUid;
	}

	public Long getMergedUserUid() {
		return mergedUserUid;
	}

	public void setMergedUserUid(Long mergedUserUid) {
		this.mergedUserUid = mergedUserUid;
	}

	@Override
	public String toString() {
		return "MergeUserAccount [userUid=" + userUid + ", mergedUserUid=" + mergedUserUid + "]";
	}
}
