/*
 * Carries a user's identity (the ID plus the source ID and source strings) across an Android
 * Parcel. Instances are built from an IUser or from a bare ID, and CREATOR rebuilds them from a
 * parcel through the private constructor. writeToParcel and readFromParcel must use the same field
 * order: a long, then two strings.
 */
package de.velmevel.toy.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class enables the parcelable interface for {@link IUser}s.
 */
public class UserParcelable implements Parcelable {
	/**
	 * Android uses this creator to unmarshal instances and arrays of them.
	 */
	public static final Parcelable.Creator<UserParcelable> CREATOR = new Parcelable.Creator<UserParcelable>() {
		@Override
		public UserParcelable createFromParcel(Parcel parcel) {
			return new UserParcelable(parcel);
		}

		@Override
		public UserParcelable[] newArray(int size) {
			return new UserParcelable[size];
		}
	};

	protected Long userId = null;
	protected String userSourceId = null;
	protected String userSource = null;

	private UserParcelable(Parcel parcel) {
		readFromParcel(parcel);
	}

	public UserParcelable(IUser user) {
		userId = user.getUserID();
		userSourceId = user.getUserSourceId();
		userSource = user.getUserSource();
	}

	/**
	 * Only the ID is set; the two source fields stay null and are written to the parcel as null
	 * strings.
	 */
	public UserParcelable(Long userId) {
		this.userId = userId;
		userSourceId = null;
		userSource = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int procFlags) {
		// The field order here must match readFromParcel exactly, or the values are read into the
		// wrong fields.
		parcel.writeLong(userId);
		parcel.writeString(userSourceId);
		parcel.writeString(userSource);
	}

	public void readFromParcel(Parcel parcel) {
		userId = parcel.readLong();
		userSourceId = parcel.readString();
		userSource = parcel.readString();
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserSourceId() {
		return userSourceId;
	}

	public void setUserSourceId(String userSourceId) {
		this.userSourceId = userSourceId;
	}

	public String getUserSource() {
		return userSource;
	}

	public void setUserSource(String userSource) {
		this.userSource = userSource;
	}
}
