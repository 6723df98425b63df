/*
 * Declares read access to a user's profile fields. It also covers setting the profile image change
 * time, the link to a Friendship, and writing the user into a JSONObject.
 */
package de.velmevel.toy.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read access to a user's profile, implemented by the stored User.
 */
public interface IUser {

	public Long getUserID();

	public Date getBirthday();

	public String getCity();

	public String getEmail();

	public String getFirstName();

	public String getLastName();

	public Date getProfileImageLastChange();

	public void setProfileImageLastChange(Date profileImageLastChange);

	public String getPhone();

	public String getUserSourceId();

	public String getUserSource();

	public boolean getNotAToyUser();

	public Long getFriendshipId();

	public Friendship getFriendship();

	/**
	 * Takes a JSONObject and returns one; it may throw JSONException.
	 */
	public JSONObject toJson(JSONObject toJson) throws JSONException;
}
