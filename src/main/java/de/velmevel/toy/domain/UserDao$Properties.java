package de.velmevel.toy.domain;

import unnamed.ColumnProperty;

/**
 * Properties of entity User.
 * Can be used for QueryBuilder and for referencing column names.
 */
public class UserDao$Properties  {

	/**
	 * The first argument is the column's position. It is the readEntity offset and the SELECT
	 * position, and the bindValues index minus one. Only UserID is the primary key, stored in
	 * column _id. Java names and column names do not always map mechanically; for example,
	 * notAToyUser is stored as NOT_ATOY_USER. Keep the ordinals in step with createTable.
	 */
	public final static ColumnProperty UserID = new ColumnProperty(0, Long.class, "userID", true, "_id");
	public final static ColumnProperty Birthday = new ColumnProperty(1, java.util.Date.class, "birthday", false, "BIRTHDAY");
	public final static ColumnProperty City = new ColumnProperty(2, String.class, "city", false, "CITY");
	public final static ColumnProperty Email = new ColumnProperty(3, String.class, "email", false, "EMAIL");
	public final static ColumnProperty FirstName = new ColumnProperty(4, String.class, "firstName", false, "FIRST_NAME");
	public final static ColumnProperty GetFriendshipRequestsVia = new ColumnProperty(5, Integer.class, "getFriendshipRequestsVia", false, "GET_FRIENDSHIP_REQUESTS_VIA");
	public final static ColumnProperty LastName = new ColumnProperty(6, String.class, "lastName", false, "LAST_NAME");
	public final static ColumnProperty ProfileLastChange = new ColumnProperty(7, java.util.Date.class, "profileLastChange", false, "PROFILE_LAST_CHANGE");
	public final static ColumnProperty ProfileImageLastChange = new ColumnProperty(8, java.util.Date.class, "profileImageLastChange", false, "PROFILE_IMAGE_LAST_CHANGE");
	public final static ColumnProperty ListedInDirectory = new ColumnProperty(9, Boolean.class, "listedInDirectory", false, "LISTED_IN_DIRECTORY");
	public final static ColumnProperty OwnerID = new ColumnProperty(10, Long.class, "ownerID", false, "OWNER_ID");
	public final static ColumnProperty GetNewThoughtsVia = new ColumnProperty(11, Integer.class, "getNewThoughtsVia", false, "GET_NEW_THOUGHTS_VIA");
	public final static ColumnProperty GetBirthdayRemindersVia = new ColumnProperty(12, Integer.class, "getBirthdayRemindersVia", false, "GET_BIRTHDAY_REMINDERS_VIA");
	public final static ColumnProperty Phone = new ColumnProperty(13, String.class, "phone", false, "PHONE");
	public final static ColumnProperty UserSourceId = new ColumnProperty(14, String.class, "userSourceId", false, "USER_SOURCE_ID");
	public final static ColumnProperty UserSource = new ColumnProperty(15, String.class, "userSource", false, "USER_SOURCE");
	public final static ColumnProperty UserSourceServerSynced = new ColumnProperty(16, Boolean.class, "userSourceServerSynced", false, "USER_SOURCE_SERVER_SYNCED");
	public final static ColumnProperty NotAToyUser = new ColumnProperty(17, Boolean.class, "notAToyUser", false, "NOT_ATOY_USER");
	public final static ColumnProperty FriendshipId = new ColumnProperty(18, Long.class, "friendshipId", false, "FRIENDSHIP_ID");
};
