/*
 * Maps User entities to and from the SQLite USER table for an ORM-style DAO base class. bindValues
 * writes an entity's nineteen fields into a prepared statement by 1-based index, while readKey and
 * both readEntity overloads read them back from a cursor starting at a given column offset.
 * Properties describes the same columns by ordinal 0 to 18. Dates are stored as epoch milliseconds
 * and booleans as 1 or 0, and null fields are left unbound so they are stored as SQL NULL. The
 * deep methods join FRIENDSHIP onto USER and read the friendship columns that follow the user
 * columns in each row, which needs the DaoSession given to the two-argument constructor.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import unnamed.Property;

import unnamed.ColumnProperty;
/**
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";
    /**
     * Stays null when the one-argument constructor is used; attachEntity then hands entities a
     * null session, and getSelectDeep and loadCurrentDeep call methods on it, so deep loading
     * needs the two-argument constructor.
     */
    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps its own reference to the session because attachEntity and the deep-loading methods
     * reach the friendship DAO through it.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space lets the prefix be concatenated directly, giving "CREATE TABLE IF NOT
        // EXISTS 'USER' (" when true and "CREATE TABLE 'USER' (" when false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the ordinals in Properties, the bind indexes in
        // bindValues and the offsets in readEntity. For example, CITY is ordinal 2, bound at index
        // 3 and read at offset + 2.
        db.execSQL(
                "CREATE TABLE " + constraint + "'USER' ("
                        + "'_id' INTEGER  PRIMARY KEY, "
                        + "'BIRTHDAY' INTEGER , "
                        + "'CITY' TEXT , "
                        + "'EMAIL' TEXT , "
                        + "'FIRST_NAME' TEXT , "
                        + "'GET_FRIENDSHIP_REQUESTS_VIA' INTEGER , "
                        + "'LAST_NAME' TEXT , "
                        + "'PROFILE_LAST_CHANGE' INTEGER , "
                        + "'PROFILE_IMAGE_LAST_CHANGE' INTEGER , "
                        + "'LISTED_IN_DIRECTORY' INTEGER , "
                        + "'OWNER_ID' INTEGER , "
                        + "'GET_NEW_THOUGHTS_VIA' INTEGER , "
                        + "'GET_BIRTHDAY_REMINDERS_VIA' INTEGER , "
                        + "'PHONE' TEXT , "
                        + "'USER_SOURCE_ID' TEXT , "
                        + "'USER_SOURCE' TEXT , "
                        + "'USER_SOURCE_SERVER_SYNCED' INTEGER , "
                        + "'NOT_ATOY_USER' INTEGER , "
                        + "'FRIENDSHIP_ID' INTEGER "
                        + ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS 'USER', which does not fail when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, User user) {
        // Resets every parameter to NULL first, so a field that is null on this entity does not
        // keep a value bound for an earlier entity when the statement is reused.
        stmt.clearBindings();

        Long userID = user.getUserID();
        // A null ID leaves parameter 1 NULL, so on insert SQLite assigns the rowid for the INTEGER
        // PRIMARY KEY column, and updateKeyAfterInsert copies it back into the entity.
        if (userID != null) {
            stmt.bindLong(1, userID);
        }

        java.util.Date birthday = user.getBirthday();
        if (birthday != null) {
            // Dates are stored as milliseconds since the epoch; readEntity rebuilds them with new
            // Date(long), so the time zone is not stored.
            stmt.bindLong(2, birthday.getTime());
        }

        String city = user.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }

        String email = user.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String firstName = user.getFirstName();
        if (firstName != null) {
            stmt.bindString(5, firstName);
        }

        Integer getFriendshipRequestsVia = user.getGetFriendshipRequestsVia();
        if (getFriendshipRequestsVia != null) {
            // The Integer is widened to long for bindLong and read back with getInt, so only
            // values in int range round-trip.
            stmt.bindLong(6, getFriendshipRequestsVia);
        }

        String lastName = user.getLastName();
        if (lastName != null) {
            stmt.bindString(7, lastName);
        }

        java.util.Date profileLastChange = user.getProfileLastChange();
        if (profileLastChange != null) {
            stmt.bindLong(8, profileLastChange.getTime());
        }

        java.util.Date profileImageLastChange = user.getProfileImageLastChange();
        if (profileImageLastChange != null) {
            stmt.bindLong(9, profileImageLastChange.getTime());
        }

        Boolean listedInDirectory = user.getListedInDirectory();
        if (listedInDirectory != null) {
            // Booleans become 1 or 0; readEntity turns any non-zero stored value back into true.
            stmt.bindLong(10, listedInDirectory ? 1L : 0L);
        }

        Long ownerID = user.getOwnerID();
        if (ownerID != null) {
            stmt.bindLong(11, ownerID);
        }

        Integer getNewThoughtsVia = user.getGetNewThoughtsVia();
        if (getNewThoughtsVia != null) {
            stmt.bindLong(12, getNewThoughtsVia);
        }

        Integer getBirthdayRemindersVia = user.getGetBirthdayRemindersVia();
        if (getBirthdayRemindersVia != null) {
            stmt.bindLong(13, getBirthdayRemindersVia);
        }

        String phone = user.getPhone();
        if (phone != null) {
            stmt.bindString(14, phone);
        }

        String userSourceId = user.getUserSourceId();
        if (userSourceId != null) {
            stmt.bindString(15, userSourceId);
        }

        String userSource = user.getUserSource();
        if (userSource != null) {
            stmt.bindString(16, userSource);
        }

        Boolean userSourceServerSynced = user.getUserSourceServerSynced();
        if (userSourceServerSynced != null) {
            stmt.bindLong(17, userSourceServerSynced ? 1L : 0L);
        }

        Boolean notAToyUser = user.getNotAToyUser();
        if (notAToyUser != null) {
            stmt.bindLong(18, notAToyUser ? 1L : 0L);
        }

        Long friendshipId = user.getFriendshipId();
        if (friendshipId != null) {
            // Index 19 is the last column, FRIENDSHIP_ID, the foreign key that the deep join
            // matches against FRIENDSHIP._id.
            stmt.bindLong(19, friendshipId);
        }
    }

    @Override
    public void attachEntity(User entity) {
        // The base class attaches first, then the entity receives this DAO's session, which
        // isAttached later tests.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The primary key is the first of this entity's columns, so it sits at the offset itself;
        // a NULL value yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Values go in through the entity's property objects rather than plain setters. The
        // offsets are relative, so in a deep-join row, where the user columns come first, offset
        // is 0 and the friendship columns start at 19.
        User entity = new User();
        entity.getUserIDProperty().setValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getBirthdayProperty().setValue(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.getCityProperty().setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.getEmailProperty().setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.getFirstNameProperty().setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.getGetFriendshipRequestsViaProperty().setValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.getLastNameProperty().setValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.getProfileLastChangeProperty().setValue(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.getProfileImageLastChangeProperty().setValue(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        // Booleans are read as a short and compared to zero, so a stored 1 gives true and a stored
        // 0 gives false.
        entity.getListedInDirectoryProperty().setValue(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.getOwnerIDProperty().setValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.getGetNewThoughtsViaProperty().setValue(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.getGetBirthdayRemindersViaProperty().setValue(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.getPhoneProperty().setValue(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.getUserSourceIdProperty().setValue(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.getUserSourceProperty().setValue(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.getUserSourceServerSyncedProperty().setValue(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.getNotAToyUserProperty().setValue(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.getFriendshipIdProperty().setValue(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Uses the same column mapping as the other readEntity but overwrites the fields of an
        // existing instance instead of creating a new one, so the two lists must be changed
        // together.
        entity.getUserIDProperty().setValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getBirthdayProperty().setValue(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.getCityProperty().setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.getEmailProperty().setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.getFirstNameProperty().setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.getGetFriendshipRequestsViaProperty().setValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.getLastNameProperty().setValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.getProfileLastChangeProperty().setValue(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.getProfileImageLastChangeProperty().setValue(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.getListedInDirectoryProperty().setValue(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.getOwnerIDProperty().setValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.getGetNewThoughtsViaProperty().setValue(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.getGetBirthdayRemindersViaProperty().setValue(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.getPhoneProperty().setValue(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.getUserSourceIdProperty().setValue(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.getUserSourceProperty().setValue(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.getUserSourceServerSyncedProperty().setValue(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.getNotAToyUserProperty().setValue(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.getFriendshipIdProperty().setValue(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // The insert row id becomes the user ID because _id is declared INTEGER PRIMARY KEY, which
        // makes it the table's rowid.
        entity.setUserID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getUserID();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // True tells the base class that rows of this table may be updated in place.
        return true;
    }

    @Override
    public boolean isAttached(User entity) {
        // An entity counts as attached once attachEntity has given it a non-null session.
        return entity.daoSession != null;
    }

    /**
     * Holds the deep-select SQL prefix, built on first use by getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // The string is built only once, because the column lists it is made from are fixed for
        // the DAO's lifetime.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // User columns are qualified with alias T and friendship columns with T0, so each row
            // holds all user columns followed by all friendship columns, the layout
            // loadCurrentDeep relies on.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFriendshipDao().getAllColumns());
            builder.append(" FROM USER T");
            // A LEFT JOIN keeps users whose FRIENDSHIP_ID is null or has no match; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN FRIENDSHIP T0 ON T.'FRIENDSHIP_ID'=T0.'_id'");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected User loadCurrentDeep(Cursor cursor, boolean lock) {
        // The user is read from column 0, and the lock flag decides whether this call locks the
        // identity scope itself.
        User entity = loadCurrent(cursor, 0, lock);
        // Friendship columns begin right after the user's; with 19 user columns, the offset is 19.
        int offset = getAllColumns().length;

        Friendship friendship = loadCurrentOther(daoSession.getFriendshipDao(), cursor, offset);
        entity.setFriendship(friendship);

        return entity;
    }

    public User loadDeep(Long key) {
        // Only one key value is bound below, so a single-column primary key is required.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a condition on T's primary key column that takes the single argument in keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null. If a second row exists, for example a count of 2, the key is not
            // unique and the call throws with that count instead of picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single load does not hold the identity-scope lock
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the empty and duplicate cases.
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new User objects.
     */
    public List<User> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front; an empty cursor skips the loop and returns
        // an empty list without touching the identity scope.
        int count = cursor.getCount();
        List<User> list = new ArrayList<User>(count);

        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and made room for count
            // entries, which is why each row is loaded with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                }
                while (cursor.moveToNext());
            } finally {
                // Unlocking happens in finally, so a failure while reading a row still releases
                // the scope.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even when reading a row throws, so callers hand over ownership of it.
     */
    protected List<User> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<User> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the prefix's trailing space, so it must start
        // with a keyword and use the T and T0 aliases, for example "WHERE T.'CITY'=?" with one
        // selection argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @Override
    public List<? extends Property<?>> getChangedProperies(User entity) {
        // Each changed name from the tracker is compared against all nineteen properties. Matches
        // are added in the tracker's order, a name matching none is skipped, and a name listed
        // twice adds its property twice.
        ArrayList<Property<?>> changedProperties = new ArrayList<Property<?>>();
        List<String> changedPropertyNames = entity.getPropertyChangeTracker().getChangedPropertyNames();
        for (String changedPropertyName : changedPropertyNames) {
            if(changedPropertyName.equals(entity.userID.getName()))
                changedProperties.add(entity.userID);
            if(changedPropertyName.equals(entity.birthday.getName()))
                changedProperties.add(entity.birthday);
            if(changedPropertyName.equals(entity.city.getName()))
                changedProperties.add(entity.city);
            if(changedPropertyName.equals(entity.email.getName()))
                changedProperties.add(entity.email);
            if(changedPropertyName.equals(entity.firstName.getName()))
                changedProperties.add(entity.firstName);
            if(changedPropertyName.equals(entity.getFriendshipRequestsVia.getName()))
                changedProperties.add(entity.getFriendshipRequestsVia);
            if(changedPropertyName.equals(entity.lastName.getName()))
                changedProperties.add(entity.lastName);
            if(changedPropertyName.equals(entity.profileLastChange.getName()))
                changedProperties.add(entity.profileLastChange);
            if(changedPropertyName.equals(entity.profileImageLastChange.getName()))
                changedProperties.add(entity.profileImageLastChange);
            if(changedPropertyName.equals(entity.listedInDirectory.getName()))
                changedProperties.add(entity.listedInDirectory);
            if(changedPropertyName.equals(entity.ownerID.getName()))
                changedProperties.add(entity.ownerID);
            if(changedPropertyName.equals(entity.getNewThoughtsVia.getName()))
                changedProperties.add(entity.getNewThoughtsVia);
            if(changedPropertyName.equals(entity.getBirthdayRemindersVia.getName()))
                changedProperties.add(entity.getBirthdayRemindersVia);
            if(changedPropertyName.equals(entity.phone.getName()))
                changedProperties.add(entity.phone);
            if(changedPropertyName.equals(entity.userSourceId.getName()))
                changedProperties.add(entity.userSourceId);
            if(changedPropertyName.equals(entity.userSource.getName()))
                changedProperties.add(entity.userSource);
            if(changedPropertyName.equals(entity.userSourceServerSynced.getName()))
                changedProperties.add(entity.userSourceServerSynced);
            if(changedPropertyName.equals(entity.notAToyUser.getName()))
                changedProperties.add(entity.notAToyUser);
            if(changedPropertyName.equals(entity.friendshipId.getName()))
                changedProperties.add(entity.friendshipId);
        }

        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(User entity) {
        // Clears the tracker, so the next getChangedProperies call reports only changes made
        // afterwards.
        entity.getPropertyChangeTracker().reset();
    }

	/**
	 * Properties of entity User.
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties  {

		/**
		 * Ordinals 0 to 18 follow the table's column order. Only UserID has true as its fourth
		 * argument and maps to column _id, the table's primary key.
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
		/**
		 * The last ordinal, 18, matches readEntity offset + 18 and bind index 19 in bindValues.
		 */
		public final static ColumnProperty FriendshipId = new ColumnProperty(18, Long.class, "friendshipId", false, "FRIENDSHIP_ID");
	};
}
