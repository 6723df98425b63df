/*
 * Maps Diary objects to and from rows of the DIARY table in SQLite, and loads them together with
 * their User through a LEFT JOIN. Writes go through bindValues, which places each field at its SQL
 * parameter index. Reads go through readEntity, which takes the same fields from cursor columns
 * starting at an offset. The deep queries build one cached join statement. loadCurrentDeep then
 * reads the Diary columns first and the User columns right after them in the same row. The
 * DaoSession passed to the constructor is shared with every attached Diary and with the join,
 * which needs the session's UserDao.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Property;
import de.greenrobot.dao.internal.SqlUtils;

import unnamed.ColumnProperty;
/**
 * Maps Diary to the DIARY table. Column order 0 to 10 must match in createTable, bindValues,
 * readEntity and Properties, or values land in the wrong fields.
 */
public class DiaryDao extends AbstractDao<Diary, Long> {

    public static final String TABLENAME = "DIARY";

    /**
     * Cached SQL for the joined SELECT, built once by getSelectDeep and reused by every deep query
     * afterwards.
     */
    private String selectDeep;

    /**
     * Stays null when the one-argument constructor is used, so the deep queries and attachEntity
     * only work with an instance built with a session.
     */
    private DaoSession daoSession;


    public DiaryDao(DaoConfig config) {
        super(config);
    }

    public DiaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Builds eleven columns, numbered 0 to 10. Passing ifNotExists as true adds IF NOT EXISTS,
        // so calling this when the table already exists does nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "'DIARY' (" +
                "'_id' INTEGER  PRIMARY KEY, " + // 0: diaryUid
                "'TITLE' TEXT , " + // 1: title
                "'IMAGE_UUID' TEXT , " + // 2: imageUuid
                "'CODE' TEXT , " + // 3: code
                "'CREATED' INTEGER , " + // 4: created
                "'LAST_CHANGED' INTEGER , " + // 5: lastChanged
                "'HIDDEN' INTEGER , " + // 6: hidden
                "'STATE' INTEGER , " + // 7: state
                "'CLIENT_ID' TEXT , " + // 8: clientId
                "'SERVER_SYNCED' INTEGER , " + // 9: serverSynced
                "'USER_UID' INTEGER );"); // 10: userUid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIARY'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Diary entity) {
        // Null fields are skipped below rather than bound. Clearing first makes a skipped
        // parameter NULL, so a reused statement never keeps the value bound for the previous
        // entity.
        stmt.clearBindings();

        Long diaryUid = entity.getDiaryUid();
        if (diaryUid != null) {
            // SQLite parameters start at 1, so column n binds at index n+1: diaryUid (column 0)
            // goes to 1 and userUid (column 10) goes to 11.
            stmt.bindLong(1, diaryUid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String imageUuid = entity.getImageUuid();
        if (imageUuid != null) {
            stmt.bindString(3, imageUuid);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }

        Date created = entity.getCreated();
        if (created != null) {
            // Dates are stored as epoch milliseconds from getTime. readEntity turns them back with
            // new Date(long).
            stmt.bindLong(5, created.getTime());
        }

        Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(6, lastChanged.getTime());
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // Booleans are stored as 1 or 0. readEntity treats any non-zero value as true.
            stmt.bindLong(7, hidden ? 1l : 0l);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(9, clientId);
        }

        Boolean serverSynced = entity.getServerSynced();
        if (serverSynced != null) {
            stmt.bindLong(10, serverSynced ? 1l : 0l);
        }

        Long userUid = entity.getUserUid();
        if (userUid != null) {
            stmt.bindLong(11, userUid);
        }
    }

    @Override
    public void attachEntity(Diary entity) {
        super.attachEntity(entity);
        // Gives the entity the shared session. isAttached tests exactly this field, so an entity
        // counts as attached only after this call.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets it sit further along in a
        // joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Diary readEntity(Cursor cursor, int offset) {
        Diary entity = new Diary();

        // Every column is read at offset plus its ordinal from Properties. A SQL NULL becomes a
        // Java null, and values are set through setInitialValue rather than the plain setters.
        entity.getDiaryUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getTitleProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.getImageUuidProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.getCodeProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.getCreatedProperty().setInitialValue(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.getLastChangedProperty().setInitialValue(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        // Boolean columns are read as a short and compared with zero: 1 gives true and 0 gives
        // false, while NULL stays null.
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.getClientIdProperty().setInitialValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.getServerSyncedProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.getUserUidProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Diary entity, int offset) {
        // Same mapping as the readEntity above, but it fills an existing object. Any column change
        // must be made in both methods.
        entity.getDiaryUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getTitleProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.getImageUuidProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.getCodeProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.getCreatedProperty().setInitialValue(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.getLastChangedProperty().setInitialValue(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.getClientIdProperty().setInitialValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.getServerSyncedProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.getUserUidProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Diary entity, long rowId) {
        // The _id column is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. The rowid
        // returned by the insert is therefore the new diaryUid and is written back onto the
        // entity.
        entity.setDiaryUid(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Diary entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getDiaryUid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public boolean isAttached(Diary entity) {
        return entity.daoSession != null;
    }

    protected String getSelectDeep() {
        // The SQL is built on first use and then cached. It needs daoSession to reach the
        // UserDao's column list.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Diary columns come first under alias T, then User columns under alias T0.
            // loadCurrentDeep depends on this order when it computes offsets.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM DIARY T");
            // A LEFT JOIN keeps diaries whose USER_UID has no matching user; their User columns
            // are NULL.
            builder.append(" LEFT JOIN USER T0 ON T.'USER_UID'=T0.'_id'");
            // The trailing space lets callers append WHERE or other clauses directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Diary loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the Diary part from column 0. The lock flag is passed on so that batch loading can
        // hold the identity scope lock itself.
        Diary entity = loadCurrent(cursor, 0, lock);
        // User columns start right after the Diary columns. If getAllColumns lists the eleven
        // columns, the User data begins at index 11.
        int offset = getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        entity.setUser(user);

        return entity;
    }

    public Diary loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null before any query runs.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder for the primary key column of alias T.
        // assertSinglePk above ensures there is exactly one such column.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as a string selection argument bound to the placeholder, not pasted
        // into the SQL.
        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            boolean available = cursor.moveToFirst();
            // No row gives null. More than one row is an error, because a primary key lookup must
            // be unique.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null result and the exception.
            cursor.close();
        }
    }


    /**
     * Reads all available rows from the given cursor and returns a list of new Diary objects.
     */
    public List<Diary> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is presized to the row count. An empty cursor returns it empty without locking
        // anything.
        List<Diary> list = new ArrayList<Diary>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch, and room is reserved for
                // count entries. Each row is then loaded with lock set to false so that it does
                // not lock again.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            boolean hasNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    hasNext = cursor.moveToNext();
                } catch (Throwable throwable) {
                    // Releases the lock before rethrowing, so a failing row does not leave the
                    // scope locked.
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                    throw throwable;
                }

            } while (hasNext);

            if (identityScope != null) {
                identityScope.unlock();
            }
        }
        // The cursor is left open; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }

    protected List<Diary> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<Diary> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the join's trailing space, so it must supply its
        // own WHERE keyword. Values should go in selectionArg, which is bound to its placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @Override
    public List<? extends Property<?>> getChangedProperies(Diary entity) {
        List<Property<?>> changedProperties = new ArrayList<Property<?>>();
        // Turns each name reported by the tracker into the matching property object, following the
        // tracker's order. A name that matches none of the eleven properties is dropped.
        for (String propertyName : entity.getPropertyChangeTracker().getChangedPropertyNames()) {
            if (propertyName.equals(entity.diaryUid.getPropertyName())) {
                changedProperties.add(entity.diaryUid);
            }
            if (propertyName.equals(entity.title.getPropertyName())) {
                changedProperties.add(entity.title);
            }
            if (propertyName.equals(entity.imageUuid.getPropertyName())) {
                changedProperties.add(entity.imageUuid);
            }
            if (propertyName.equals(entity.code.getPropertyName())) {
                changedProperties.add(entity.code);
            }
            if (propertyName.equals(entity.created.getPropertyName())) {
                changedProperties.add(entity.created);
            }
            if (propertyName.equals(entity.lastChanged.getPropertyName())) {
                changedProperties.add(entity.lastChanged);
            }
            if (propertyName.equals(entity.hidden.getPropertyName())) {
                changedProperties.add(entity.hidden);
            }
            if (propertyName.equals(entity.state.getPropertyName())) {
                changedProperties.add(entity.state);
            }
            if (propertyName.equals(entity.clientId.getPropertyName())) {
                changedProperties.add(entity.clientId);
            }
            if (propertyName.equals(entity.serverSynced.getPropertyName())) {
                changedProperties.add(entity.serverSynced);
            }
            if (propertyName.equals(entity.userUid.getPropertyName())) {
                changedProperties.add(entity.userUid);
            }
        }
        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(Diary entity) {
        // Clears the tracker, so getChangedProperies returns an empty list until fields change
        // again.
        entity.getPropertyChangeTracker().reset();
    }

	/**
	 * Arguments are ordinal, Java type, property name, a flag set only for DiaryUid (the PRIMARY
	 * KEY column), and column name. The ordinals must match the offsets used in readEntity.
	 */
	public static class Properties {
	    public final static ColumnProperty DiaryUid = new ColumnProperty(0, Long.class, "diaryUid", true, "_id");
	    public final static ColumnProperty Title = new ColumnProperty(1, String.class, "title", false, "TITLE");
	    public final static ColumnProperty ImageUuid = new ColumnProperty(2, String.class, "imageUuid", false, "IMAGE_UUID");
	    public final static ColumnProperty Code = new ColumnProperty(3, String.class, "code", false, "CODE");
	    public final static ColumnProperty Created = new ColumnProperty(4, Date.class, "created", false, "CREATED");
	    public final static ColumnProperty LastChanged = new ColumnProperty(5, Date.class, "lastChanged", false, "LAST_CHANGED");
	    public final static ColumnProperty Hidden = new ColumnProperty(6, Boolean.class, "hidden", false, "HIDDEN");
	    public final static ColumnProperty State = new ColumnProperty(7, Integer.class, "state", false, "STATE");
	    public final static ColumnProperty ClientId = new ColumnProperty(8, String.class, "clientId", false, "CLIENT_ID");
	    public final static ColumnProperty ServerSynced = new ColumnProperty(9, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
	    public final static ColumnProperty UserUid = new ColumnProperty(10, Long.class, "userUid", false, "USER_UID");
	}
}
