/*
 * Maps Friendship entities to rows of the FRIENDSHIP table and back for the AbstractDao base
 * class. Each entity field is a property wrapper. bindValues reads the wrappers' values into
 * statement parameters 1 to 10 in column order. readEntity fills them with setInitialValue from
 * the same column positions, counted from a given cursor offset. Dates are stored as epoch
 * milliseconds and Booleans as 1 or 0. The constructor keeps the session so attachEntity can hand
 * it to each entity, and the entity's change tracker decides which properties getChangedProperies
 * reports until resetChangedProperties clears it.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.Callback;
import unnamed.ColumnProperty;
import unnamed.DaoConfig;

/**
 * DAO for table FRIENDSHIP. The user of a friendship is resolved lazily from FRIEND_UID.
 */
public class FriendshipDao extends AbstractDao<Friendship, Long> {

    public static final String TABLENAME = "FRIENDSHIP";

    /**
     * Kept so that attachEntity can pass this same session to every entity it attaches.
     */
    private DaoSession daoSession;


    public FriendshipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'FRIENDSHIP' (...),
        // so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves
        // it NULL. The column order here must match the bind positions, the cursor indexes in
        // readEntity and the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'FRIENDSHIP' (" + //
                "'_id' INTEGER  PRIMARY KEY, " + // 0: friendshipUID
                "'CREATION_TIMESTAMP' INTEGER, " + // 1: creationTimestamp
                "'FRIEND_WALL_INDEX' INTEGER, " + // 2: friendWallIndex
                "'BIRTHDAY_STATE' INTEGER, " + // 3: birthdayState
                "'CANCELLED' INTEGER, " + // 4: cancelled
                "'NICKNAME' TEXT, " + // 5: nickname
                "'ORDER_INDEX' INTEGER, " + // 6: orderIndex
                "'STATE' INTEGER, " + // 7: state
                "'TIMESTAMP' INTEGER, " + // 8: timestamp
                "'FRIEND_UID' INTEGER " + // 9: friendUid
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIENDSHIP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friendship entity) {
        // Clearing first makes every parameter skipped below for a null value write NULL, rather
        // than whatever an earlier use of the statement left bound.
        stmt.clearBindings();
        Long friendshipUID = entity.friendshipUID.getValue();
        if (friendshipUID != null) {
            stmt.bindLong(1, friendshipUID);
        }
        Date creationTimestamp = entity.creationTimestamp.getValue();
        if (creationTimestamp != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from that long.
            stmt.bindLong(2, creationTimestamp.getTime());
        }
        Integer friendWallIndex = entity.friendWallIndex.getValue();
        if (friendWallIndex != null) {
            stmt.bindLong(3, friendWallIndex);
        }
        Boolean birthdayState = entity.birthdayState.getValue();
        if (birthdayState != null) {
            // Booleans become 1 or 0; readEntity reads any non-zero value back as true.
            stmt.bindLong(4, birthdayState ? 1L: 0L);
        }
        Boolean cancelled = entity.cancelled.getValue();
        if (cancelled != null) {
            stmt.bindLong(5, cancelled ? 1L: 0L);
        }
        String nickname = entity.nickname.getValue();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
        Integer orderIndex = entity.orderIndex.getValue();
        if (orderIndex != null) {
            stmt.bindLong(7, orderIndex);
        }
        Integer state = entity.state.getValue();
        if (state != null) {
            stmt.bindLong(8, state);
        }
        Long timestamp = entity.timestamp.getValue();
        if (timestamp != null) {
            stmt.bindLong(9, timestamp);
        }
        Long friendUid = entity.friendUid.getValue();
        if (friendUid != null) {
            stmt.bindLong(10, friendUid);
        }
    }

    @Override
    public void attachEntity(Friendship entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session once the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Friendship readEntity(Cursor cursor, int offset) {
        Friendship entity = new Friendship();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friendship entity, int offset) {
        // Each position is the offset plus the column index, so with offset 10, as when these
        // columns follow 10 others in a joined row, nickname is read from cursor column 15.
        entity.friendshipUID.setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.creationTimestamp.setInitialValue(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.friendWallIndex.setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.birthdayState.setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.cancelled.setInitialValue(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.nickname.setInitialValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.orderIndex.setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.state.setInitialValue(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.timestamp.setInitialValue(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.friendUid.setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friendship entity, long rowId) {
        // Copies the row id SQLite assigned into friendshipUID, since _id aliases the row id, and
        // returns it as the key.
        entity.setFriendshipUID(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Friendship entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getFriendshipUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean isAttached(Friendship entity) {
        // Attached means the entity holds a session; a detached entity reports false.
        return entity.daoSession != null;
    }


    @Override
    public List<? extends Callback<?>> getChangedProperies(Friendship entity) {
        // Walks all of the entity's properties and keeps each one whose key is among the names the
        // change tracker lists. The result therefore follows the entity's property order and is
        // empty when nothing changed.
        List<Callback<?>> changedProperties = new ArrayList<Callback<?>>();
        List<String> changedPropertyNames = entity.getPropertyChangeTracker().getChangedPropertyNames();
        for (Callback<?> property : entity.getProperties()) {
            if (changedPropertyNames.contains(property.getKey())) {
                changedProperties.add(property);
            }
        }
        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(Friendship entity) {
        // Clears the tracker so the next getChangedProperies call reports only changes made after
        // this point.
        entity.getPropertyChangeTracker().reset();
    }

    /**
     * Properties of entity Friendship.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index used by bindValues and readEntity, the boolean is
         * true only for _id, the key column, and the last argument is the column name. Each entry
         * must stay in step with createTable.
         */
        public final static ColumnProperty FriendshipUID = new ColumnProperty(0, Long.class, "friendshipUID", true, "_id");
        public final static ColumnProperty CreationTimestamp = new ColumnProperty(1, Date.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
        public final static ColumnProperty FriendWallIndex = new ColumnProperty(2, Integer.class, "friendWallIndex", false, "FRIEND_WALL_INDEX");
        public final static ColumnProperty BirthdayState = new ColumnProperty(3, Boolean.class, "birthdayState", false, "BIRTHDAY_STATE");
        public final static ColumnProperty Cancelled = new ColumnProperty(4, Boolean.class, "cancelled", false, "CANCELLED");
        public final static ColumnProperty Nickname = new ColumnProperty(5, String.class, "nickname", false, "NICKNAME");
        public final static ColumnProperty OrderIndex = new ColumnProperty(6, Integer.class, "orderIndex", false, "ORDER_INDEX");
        public final static ColumnProperty State = new ColumnProperty(7, Integer.class, "state", false, "STATE");
        public final static ColumnProperty Timestamp = new ColumnProperty(8, Long.class, "timestamp", false, "TIMESTAMP");
        public final static ColumnProperty FriendUid = new ColumnProperty(9, Long.class, "friendUid", false, "FRIEND_UID");
    }
}
