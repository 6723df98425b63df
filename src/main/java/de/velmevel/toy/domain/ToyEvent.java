package de.velmevel.toy.domain;

import java.util.Date;

/**
 * One entry of the event feed: what happened (type), when, by whom, and the thing it is about
 * (info: a thought uid, a diary uid, a DiaryEntry or a Comment, depending on the type). Events
 * sort newest first.
 */
public class ToyEvent implements Comparable<ToyEvent> {

	public enum ACTIVITY_TYPE {
		THOUGHT, COMMENT, BIRTHDAY, DIARY, DIARY_ENTRY, DIARY_ENTRY_COMMENT
	}

	protected final Date datetime;
	protected final User user;
	protected final Object info;
	protected final ACTIVITY_TYPE type;

	public ToyEvent(Date datetime, User user, Object info, ACTIVITY_TYPE type) {
		this.datetime = datetime;
		this.user = user;
		this.info = info;
		this.type = type;
	}

	public Date getDatetime() {
		return datetime;
	}

	public User getUser() {
		return user;
	}

	public Object getInfo() {
		return info;
	}

	public ACTIVITY_TYPE getType() {
		return type;
	}

	@Override
	public int compareTo(ToyEvent another) {
		return another.datetime.compareTo(datetime);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ToyEvent)) {
			return false;
		}
		ToyEvent other = (ToyEvent) o;
		Long userUid = user == null ? null : user.getUserID();
		Long otherUserUid = other.user == null ? null : other.user.getUserID();
		return type == other.type && datetime.equals(other.datetime)
				&& (userUid == null ? otherUserUid == null : userUid.equals(otherUserUid))
				&& (info == null ? other.info == null : info.equals(other.info));
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + datetime.hashCode();
	}
}
