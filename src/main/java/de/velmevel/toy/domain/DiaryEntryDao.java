/*
 * Maps DiaryEntry objects to rows of the fifteen-column DIARY_ENTRY SQLite table and back.
 * bindValues writes fields into statement slots 1 to 15, and readEntity reads the same columns at
 * cursor offsets 0 to 14, so the column order in createTable, the ordinals in Properties and both
 * methods must stay aligned. getChangedProperies turns the names recorded by the entity's change
 * tracker into property objects, and resetChangedProperties clears the tracker. Deep loading joins
 * each entry to its Diary row through DIARY_UID and splits every cursor row at the width of this
 * table. A lazily built, cached query resolves the diary-to-entries relation.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.ObservableProperty;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.WhereCondition;

import unnamed.ColumnProperty;
import unnamed.Property;
/**
 * DAO for table DIARY_ENTRY.
*/
public class DiaryEntryDao extends AbstractDao<DiaryEntry, Long> {

    public static final String TABLENAME = "DIARY_ENTRY";
    /**
     * Cached SQL prefix for deep loading; null until getSelectDeep builds it on first use, then
     * reused unchanged.
     */
    private String selectDeep;

    /**
     * Needed by attachEntity, getSelectDeep and loadCurrentDeep; it stays null when the
     * one-argument constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Built on the first call of _queryDiary_DiaryEntries and reused afterwards, with only its
     * parameter changed per call.
     */
    private Query<DiaryEntry> diary_DiaryEntriesQuery;

    /**
     * Leaves daoSession null, so attached entities get no session and deep loading cannot reach
     * DiaryDao.
     */
    public DiaryEntryDao(DaoConfig config) {
        super(config);
    }
    
    public DiaryEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'DIARY_ENTRY' (",
        // so creating an existing table is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of columns here fixes the cursor offsets in readEntity and the ordinals in
        // Properties. Because _id is an INTEGER PRIMARY KEY, SQLite uses it as the rowid and
        // assigns one when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DIARY_ENTRY' (" +
                "'DIARY_UID' INTEGER , " + // 0: diaryUid
                "'_id' INTEGER  PRIMARY KEY, " + // 1: diaryEntryUid
                "'CLIENT_ID' TEXT , " + // 2: clientId
                "'SERVER_SYNCED' INTEGER , " + // 3: serverSynced
                "'TEXT' TEXT , " + // 4: text
                "'DESC_TEXT' TEXT , " + // 5: descText
                "'ATTACHMENT_UUID' TEXT , " + // 6: attachmentUuid
                "'ATTACHMENT_TYPE' INTEGER , " + // 7: attachmentType
                "'CREATED' INTEGER , " + // 8: created
                "'LAST_CHANGED' INTEGER , " + // 9: lastChanged
                "'HIDDEN' INTEGER , " + // 10: hidden
                "'META_DATA' TEXT , " + // 11: metaData
                "'COMMENT_UID' INTEGER , " + // 12: commentUid
                "'THOUGHT_UID' INTEGER , " + // 13: thoughtUid
                "'STATE' INTEGER );"); // 14: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this gives "DROP TABLE IF EXISTS 'DIARY_ENTRY'"; without it, dropping
        // a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIARY_ENTRY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiaryEntry entity) {
        // The statement is reused between rows, so old bindings are cleared first; any null field
        // then stays unbound and SQLite stores NULL for it.
        stmt.clearBindings();
 
        Long diaryUid = entity.getDiaryUid();
        if (diaryUid != null) {
            // Statement parameters are 1-based, so column 0 (diaryUid) binds at index 1 and each
            // later column at its offset plus one.
            stmt.bindLong(1, diaryUid);
        }
 
        Long diaryEntryUid = entity.getDiaryEntryUid();
        if (diaryEntryUid != null) {
            // If diaryEntryUid is null, _id is left NULL and SQLite chooses the row id, which
            // updateKeyAfterInsert then writes back into the entity.
            stmt.bindLong(2, diaryEntryUid);
        }
 
        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(3, clientId);
        }
 
        Boolean serverSynced = entity.getServerSynced();
        if (serverSynced != null) {
            // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(4, serverSynced ? 1l: 0l);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        String descText = entity.getDescText();
        if (descText != null) {
            stmt.bindString(6, descText);
        }
 
        String attachmentUuid = entity.getAttachmentUuid();
        if (attachmentUuid != null) {
            stmt.bindString(7, attachmentUuid);
        }
 
        Integer attachmentType = entity.getAttachmentType();
        if (attachmentType != null) {
            stmt.bindLong(8, attachmentType);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Dates are stored as epoch milliseconds from getTime and rebuilt with new Date(long)
            // when read.
            stmt.bindLong(9, created.getTime());
        }
 
        java.util.Date lastChanged = entity.getLastChanged();
        if (lastChanged != null) {
            stmt.bindLong(10, lastChanged.getTime());
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(11, hidden ? 1l: 0l);
        }
 
        String metaData = entity.getMetaData();
        if (metaData != null) {
            stmt.bindString(12, metaData);
        }
 
        Long commentUid = entity.getCommentUid();
        if (commentUid != null) {
            stmt.bindLong(13, commentUid);
        }
 
        Long thoughtUid = entity.getThoughtUid();
        if (thoughtUid != null) {
            stmt.bindLong(14, thoughtUid);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(15, state);
        }
    }

    @Override
    public void attachEntity(DiaryEntry entity) {
        // After the base class attaches the entity, the session is handed to it so its lazy
        // relation getters and active delete, update and refresh can work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 1 (_id), not column 0, because DIARY_UID comes first; offset shifts
        // the read for cursors where this table does not start at column 0.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public DiaryEntry readEntity(Cursor cursor, int offset) {
        // Each column at offset plus n goes into the property with ordinal n in Properties, and
        // SQL NULL yields a null field.
        DiaryEntry entity = new DiaryEntry();
        entity.getDiaryUidProperty().setInitialValue((cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0))); // diaryUid
        entity.getDiaryEntryUidProperty().setInitialValue((cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1))); // diaryEntryUid
        entity.getClientIdProperty().setInitialValue((cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2))); // clientId
        // The stored 1/0 is read as a short and compared with zero to rebuild the Boolean.
        entity.getServerSyncedProperty().setInitialValue((cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0)); // serverSynced
        entity.getTextProperty().setInitialValue((cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4))); // text
        entity.getDescTextProperty().setInitialValue((cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5))); // descText
        entity.getAttachmentUuidProperty().setInitialValue((cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6))); // attachmentUuid
        entity.getAttachmentTypeProperty().setInitialValue((cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7))); // attachmentType
        entity.getCreatedProperty().setInitialValue((cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)))); // created
        entity.getLastChangedProperty().setInitialValue((cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)))); // lastChanged
        entity.getHiddenProperty().setInitialValue((cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0)); // hidden
        entity.getMetaDataProperty().setInitialValue((cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11))); // metaData
        entity.getCommentUidProperty().setInitialValue((cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12))); // commentUid
        entity.getThoughtUidProperty().setInitialValue((cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13))); // thoughtUid
        entity.getStateProperty().setInitialValue((cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14))); // state
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiaryEntry entity, int offset) {
        // Fills an existing instance with exactly the same column mapping as the method above, so
        // the two must be changed together.
        entity.getDiaryUidProperty().setInitialValue((cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0))); // diaryUid
        entity.getDiaryEntryUidProperty().setInitialValue((cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1))); // diaryEntryUid
        entity.getClientIdProperty().setInitialValue((cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2))); // clientId
        entity.getServerSyncedProperty().setInitialValue((cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0)); // serverSynced
        entity.getTextProperty().setInitialValue((cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4))); // text
        entity.getDescTextProperty().setInitialValue((cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5))); // descText
        entity.getAttachmentUuidProperty().setInitialValue((cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6))); // attachmentUuid
        entity.getAttachmentTypeProperty().setInitialValue((cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7))); // attachmentType
        entity.getCreatedProperty().setInitialValue((cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)))); // created
        entity.getLastChangedProperty().setInitialValue((cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)))); // lastChanged
        entity.getHiddenProperty().setInitialValue((cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0)); // hidden
        entity.getMetaDataProperty().setInitialValue((cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11))); // metaData
        entity.getCommentUidProperty().setInitialValue((cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12))); // commentUid
        entity.getThoughtUidProperty().setInitialValue((cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13))); // thoughtUid
        entity.getStateProperty().setInitialValue((cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14))); // state
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiaryEntry entity, long rowId) {
        // rowId is the SQLite rowid, which equals _id because that column is an INTEGER PRIMARY
        // KEY.
        entity.setDiaryEntryUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiaryEntry entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getDiaryEntryUid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @return true if the entity is attached to the DaoSession. */
    @Override
    public boolean isAttached(DiaryEntry entity) {
        // Attached means the entity's daoSession field is set, which attachEntity does; an entity
        // handed a null session counts as detached.
        return entity.daoSession != null;
    }    

    /** Internal query to resolve the to-many relationship of Diary to its entries. */
    public List<DiaryEntry> _queryDiary_DiaryEntries(Long diaryUid) {
        // Locking on the DAO ensures only one thread builds the shared query when several call
        // this at the same time.
        synchronized (this) {
            if (diary_DiaryEntriesQuery == null) {
                QueryBuilder<DiaryEntry> queryBuilder = queryBuilder();
                // The diaryUid given here only seeds the built query; parameter 0 is set again
                // before every run, and the empty array adds no further conditions.
                queryBuilder.where(Properties.DiaryUid.eq(diaryUid), new WhereCondition[0]);
                diary_DiaryEntriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb another thread running the same query.
        Query<DiaryEntry> query = diary_DiaryEntriesQuery.forCurrentThread();
        query.setParameter(0, diaryUid);
        return query.list();
    }

    /**
     * Properly joins all linked entities (to-one relations), but is not
     * capable of handling to-many relations. 
     */
    protected String getSelectDeep() {
        // Built once, this yields "SELECT <T columns>,<T0 columns> FROM DIARY_ENTRY T LEFT JOIN
        // DIARY T0 ON T.'DIARY_UID'=T0.'_id' ", whose trailing space lets callers append a WHERE
        // clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDiaryDao().getAllColumns());
            builder.append(" FROM DIARY_ENTRY T");
            // A LEFT JOIN keeps entries whose DIARY_UID is null or matches no diary; their Diary
            // columns come back as NULL.
            builder.append(" LEFT JOIN DIARY T0 ON T.'DIARY_UID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DiaryEntry loadCurrentDeep(Cursor cursor, boolean lock) {
        // This table's columns come first in the deep select, so the entry is read from offset 0.
        DiaryEntry entity = loadCurrent(cursor, 0, lock);
        // The Diary columns start right after this table's fifteen, so for example the Diary's
        // first column is at offset 15.
        int offset = getAllColumns().length;

        Diary diary = loadCurrentOther(daoSession.getDiaryDao(), cursor, offset);
        entity.setDiary(diary);

        return entity;    
    }
    
    public DiaryEntry loadDeep(Long key) {
        // Deep loading by key requires the table to have exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality test on T's primary key column with a placeholder, which the single
        // key string binds to.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the actual count; only a single
            // row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single load does not hold the identity scope lock
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DiaryEntry objects. */
    public List<DiaryEntry> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count; an empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<DiaryEntry> list = new ArrayList<DiaryEntry>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch and given room for count entries,
                // so each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            boolean moveToNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    moveToNext = cursor.moveToNext();
                } catch (Throwable throwable) {
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                    throw throwable;
                }                
            } while (moveToNext);
            if (identityScope != null) {
                identityScope.unlock();
            }
        }
        return list;
    }    
    
    /**
     * The cursor is closed even when loading throws.
     */
    protected List<DiaryEntry> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DiaryEntry> queryDeep(String where, String... selectionArg) {
        // The where text follows the prefix's trailing space and is bound with selectionArg, e.g.
        // queryDeep("WHERE T.'HIDDEN'=?", "0") returns entries stored with HIDDEN 0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @SuppressWarnings("unchecked")
	@Override
	public List<? extends Property<?>> getChangedProperies(DiaryEntry changedEntry) {
		List<Property<?>> changed = new ArrayList<Property<?>>();
    	for(String name : changedEntry.getPropertyChangeTracker().getChangedPropertyNames()) {
    		if(name.equals(changedEntry.diaryUid.getName())) {
    			changed.add(changedEntry.diaryUid);
    		}
    		if(name.equals(changedEntry.diaryEntryUid.getName())) {
    			changed.add(changedEntry.diaryEntryUid);
    		}
    		if(name.equals(changedEntry.clientId.getName())) {
    			changed.add(changedEntry.clientId);
    		}
    		if(name.equals(changedEntry.serverSynced.getName())) {
    			changed.add(changedEntry.serverSynced);
    		}
    		if(name.equals(changedEntry.text.getName())) {
    			changed.add(changedEntry.text);
    		}
    		if(name.equals(changedEntry.descText.getName())) {
    			changed.add(changedEntry.descText);
    		}
    		if(name.equals(changedEntry.attachmentUuid.getName())) {
    			changed.add(changedEntry.attachmentUuid);
    		}
    		if(name.equals(changedEntry.attachmentType.getName())) {
    			changed.add(changedEntry.attachmentType);
    		}
    		if(name.equals(changedEntry.created.getName())) {
    			changed.add(changedEntry.created);
    		}
    		if(name.equals(changedEntry.lastChanged.getName())) {
    			changed.add(changedEntry.lastChanged);
    		}
    		if(name.equals(changedEntry.hidden.getName())) {
    			changed.add(changedEntry.hidden);
    		}
    		if(name.equals(changedEntry.metaData.getName())) {
    			changed.add(changedEntry.metaData);
    		}
    		if(name.equals(changedEntry.commentUid.getName())) {
    			changed.add(changedEntry.commentUid);
    		}
    		if(name.equals(changedEntry.thoughtUid.getName())) {
    			changed.add(changedEntry.thoughtUid);
    		}
    		if(name.equals(changedEntry.state.getName())) {
				changed.add(changedEntry.state);
			}
    	}
    	
    	
    	return changed;
	}

	@Override
	protected void resetChangedProperties(DiaryEntry entry) {
		// Clears every name recorded by the entity's change tracker.
		entry.getPropertyChangeTracker().reset();
	}
    

	/**
	 * The first argument is the column ordinal used by readEntity and bindValues, the flag marks
	 * the primary key (only DiaryEntryUid), and the last argument is the column name used in
	 * createTable.
	 */
	public static class Properties {
		public final static ColumnProperty DiaryUid = new ColumnProperty(0, Long.class, "diaryUid", false, "DIARY_UID");
		public final static ColumnProperty DiaryEntryUid = new ColumnProperty(1, Long.class, "diaryEntryUid", true, "_id");
		public final static ColumnProperty ClientId = new ColumnProperty(2, String.class, "clientId", false, "CLIENT_ID");
		public final static ColumnProperty ServerSynced = new ColumnProperty(3, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
		public final static ColumnProperty Text = new ColumnProperty(4, String.class, "text", false, "TEXT");
		public final static ColumnProperty DescText = new ColumnProperty(5, String.class, "descText", false, "DESC_TEXT");
		public final static ColumnProperty AttachmentUuid = new ColumnProperty(6, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
		public final static ColumnProperty AttachmentType = new ColumnProperty(7, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
		public final static ColumnProperty Created = new ColumnProperty(8, java.util.Date.class, "created", false, "CREATED");
		public final static ColumnProperty LastChanged = new ColumnProperty(9, java.util.Date.class, "lastChanged", false, "LAST_CHANGED");
		public final static ColumnProperty Hidden = new ColumnProperty(10, Boolean.class, "hidden", false, "HIDDEN");
		public final static ColumnProperty MetaData = new ColumnProperty(11, String.class, "metaData", false, "META_DATA");
		public final static ColumnProperty CommentUid = new ColumnProperty(12, Long.class, "commentUid", false, "COMMENT_UID");
		public final static ColumnProperty ThoughtUid = new ColumnProperty(13, Long.class, "thoughtUid", false, "THOUGHT_UID");
		public final static ColumnProperty State = new ColumnProperty(14, Integer.class, "state", false, "STATE");
	}
}
