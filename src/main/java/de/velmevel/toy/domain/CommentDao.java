/*
 * Maps Comment objects to rows of the COMMENT table and back. createTable fixes the column order,
 * bindValues writes fields into a statement by that order, and readKey/readEntity read them back
 * from cursor offsets; Properties carries the same ordinals for queries. Three relationship
 * queries fetch the comments of one thought, diary or diary entry, each built once and then
 * reused. Deep loading runs one SELECT that LEFT JOINs the user, thought, diary entry and diary
 * tables, then reads each related object from its own block of columns in the same row.
 * getChangedProperies turns the entity's change tracker into property objects, and
 * resetChangedProperties clears the tracker.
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
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import unnamed.Property;

import unnamed.ColumnProperty;
/**
 * DAO for table COMMENT.
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    /**
     * Used by createTable and dropTable; getSelectDeep spells COMMENT out itself, so both places
     * must change together.
     */
    public static final String TABLENAME = "COMMENT";

    /**
     * Only the two-argument constructor sets this; attachEntity and every deep-loading method read
     * it, so they need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Each relationship query is built lazily under synchronized(this) on first use, then reused
     * with a new parameter on every later call.
     */
    private Query<Comment> thought_CommentsQuery;
    private Query<Comment> diary_CommentsQuery;
    private Query<Comment> diaryEntry_CommentsQuery;
    /**
     * Deep SELECT text, built on the first getSelectDeep call and returned as is afterwards.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so this DAO cannot attach entities to a session or load deep.
     */
    public CommentDao(DaoConfig config) {
        super(config);
    }

    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'COMMENT' (", so
		// calling it twice leaves an existing table alone instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		StringBuilder builder = new StringBuilder();

        // Column order here must match the bind indexes 1..15 in bindValues, the cursor offsets
        // 0..14 in readEntity and the ordinals in Properties. _id is the fourth column,
        // so its offset is 3.
        builder.append("CREATE TABLE ").append(constraint).append("'").append(TABLENAME).append("' (");
        builder.append("'THOUGHT_UID' INTEGER , ");
        builder.append("'DIARY_UID' INTEGER , ");
        builder.append("'DIARY_ENTRY_UID' INTEGER , ");
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert with no commentUid
        // gets a new row id, which updateKeyAfterInsert writes back into the entity.
        builder.append("'_id' INTEGER  PRIMARY KEY, ");
        builder.append("'TEXT' TEXT , ");
        builder.append("'ATTACHMENT_TYPE' INTEGER , ");
        builder.append("'ATTACHMENT_UUID' TEXT , ");
        builder.append("'CREATION_TIMESTAMP' INTEGER , ");
        builder.append("'STATE' INTEGER , ");
        builder.append("'META_DATA' TEXT , ");
        builder.append("'HIDDEN' INTEGER , ");
        builder.append("'HIDDEN_FOR_RECIPIENTS' INTEGER , ");
        builder.append("'CLIENT_ID' TEXT , ");
        builder.append("'SERVER_SYNCED' INTEGER , ");
        builder.append("'SENDER_UID' INTEGER ");
        builder.append(");");

        db.execSQL(builder.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this reads "DROP TABLE IF EXISTS 'COMMENT'", which does not fail on a
        // missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // A statement can be reused across entities; clearing first makes every field skipped
        // below for being null go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long thoughtUid = entity.getThoughtUid();
        if (thoughtUid != null) {
            stmt.bindLong(1, thoughtUid);
        }
        Long diaryUid = entity.getDiaryUid();
        if (diaryUid != null) {
            stmt.bindLong(2, diaryUid);
        }
        Long diaryEntryUid = entity.getDiaryEntryUid();
        if (diaryEntryUid != null) {
            stmt.bindLong(3, diaryEntryUid);
        }
        Long commentUid = entity.getCommentUid();
        if (commentUid != null) {
            stmt.bindLong(4, commentUid);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
        Integer attachmentType = entity.getAttachmentType();
        if (attachmentType != null) {
            stmt.bindLong(6, attachmentType);
        }
        String attachmentUuid = entity.getAttachmentUuid();
        if (attachmentUuid != null) {
            stmt.bindString(7, attachmentUuid);
        }
        Date creationTimestamp = entity.getCreationTimestamp();
        if (creationTimestamp != null) {
            // Dates are stored as epoch milliseconds; readEntity rebuilds them with new
            // Date(long), so both must use the same unit.
            stmt.bindLong(8, creationTimestamp.getTime());
        }
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }
        String metaData = entity.getMetaData();
        if (metaData != null) {
            stmt.bindString(10, metaData);
        }
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // Booleans are stored as 1 or 0; on read any nonzero value becomes true.
            stmt.bindLong(11, hidden ? 1L: 0L);
        }
        Boolean hiddenForRecipients = entity.getHiddenForRecipients();
        if (hiddenForRecipients != null) {
            stmt.bindLong(12, hiddenForRecipients ? 1L: 0L);
        }
        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(13, clientId);
        }
        Boolean serverSynced = entity.getServerSynced();
        if (serverSynced != null) {
            stmt.bindLong(14, serverSynced ? 1L: 0L);
        }
        Long senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindLong(15, senderUid);
        }
    }

    @Override
    public void attachEntity(Comment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the fourth column, at offset + 3; a NULL there yields a null key rather than
        // 0.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, which keeps NULL apart from 0,
        // false or an empty value in the entity.
        Comment entity = new Comment();
        entity.getThoughtUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getDiaryUidProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.getDiaryEntryUidProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.getCommentUidProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.getTextProperty().setInitialValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.getAttachmentTypeProperty().setInitialValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.getAttachmentUuidProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.getCreationTimestampProperty().setInitialValue(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.getMetaDataProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // SQLite has no boolean type, so the stored integer is read as a short and compared with
        // 0.
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.getHiddenForRecipientsProperty().setInitialValue(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.getClientIdProperty().setInitialValue(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.getServerSyncedProperty().setInitialValue(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.getSenderUidProperty().setInitialValue(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Same column-to-property mapping as the method above, but into an existing entity; any
        // change to the columns must be made in both.
        entity.getThoughtUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.getDiaryUidProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.getDiaryEntryUidProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.getCommentUidProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.getTextProperty().setInitialValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.getAttachmentTypeProperty().setInitialValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.getAttachmentUuidProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.getCreationTimestampProperty().setInitialValue(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.getMetaDataProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.getHiddenForRecipientsProperty().setInitialValue(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.getClientIdProperty().setInitialValue(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.getServerSyncedProperty().setInitialValue(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.getSenderUidProperty().setInitialValue(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // The new row id becomes the entity's key, so later updates and deletes through this DAO
        // find the row.
        entity.setCommentUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getCommentUid();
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
    public boolean isAttached(Comment entity) {
        // attachEntity sets this field, so an entity counts as attached only after it went through
        // attachEntity on a DAO that has a session.
        return entity.daoSession != null;
    }
    
    /** Internal query to resolve the "comments" to-many relationship of Thought. */
    public List<Comment> _queryThought_Comments(Long thoughtUid) {
        // The first call builds and caches the query. Each call takes its thread's copy of the
        // cached query and binds parameter 0, the single ThoughtUid condition, to the new uid.
        synchronized (this) {
            if (thought_CommentsQuery == null) {
                QueryBuilder<Comment> queryBuilder = queryBuilder();
                // The uid passed on the first call only fills the initial parameter; later calls
                // overwrite it through setParameter(0, …), so the cached query never stays tied to
                // the first thoughtUid.
                queryBuilder.where(Properties.ThoughtUid.eq(thoughtUid), new WhereCondition[0]);
                thought_CommentsQuery = queryBuilder.build();
            }
        }
        // reuse the cached query with the new parameter
        Query<Comment> query = thought_CommentsQuery.forCurrentThread();
        query.setParameter(0, thoughtUid);
        return query.list();
    }

    /** Internal query to resolve the "comments" to-many relationship of Diary. */
    public List<Comment> _queryDiary_Comments(Long diaryUid) {
        // Same build-once-then-rebind pattern as _queryThought_Comments, filtering on DIARY_UID.
        synchronized (this) {
            if (diary_CommentsQuery == null) {
                QueryBuilder<Comment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DiaryUid.eq(diaryUid), new WhereCondition[0]);
                diary_CommentsQuery = queryBuilder.build();
            }
        }
        Query<Comment> query = diary_CommentsQuery.forCurrentThread();
        query.setParameter(0, diaryUid);
        return query.list();
    }

    /** Internal query to resolve the "comments" to-many relationship of DiaryEntry. */
    public List<Comment> _queryDiaryEntry_Comments(Long diaryEntryUid) {
        // Same pattern again, filtering on DIARY_ENTRY_UID.
        synchronized (this) {
            if (diaryEntry_CommentsQuery == null) {
                QueryBuilder<Comment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DiaryEntryUid.eq(diaryEntryUid), new WhereCondition[0]);
                diaryEntry_CommentsQuery = queryBuilder.build();
            }
        }
        Query<Comment> query = diaryEntry_CommentsQuery.forCurrentThread();
        query.setParameter(0, diaryEntryUid);
        return query.list();
    }

    /**
     * Column blocks are listed in the order Comment (T), User (T0), Thought (T1), DiaryEntry (T2),
     * Diary (T3); loadCurrentDeep walks the row in this same order, so reordering one breaks the
     * other.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getThoughtDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getDiaryEntryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getDiaryDao().getAllColumns());
            builder.append(" FROM COMMENT T");
            // LEFT JOINs keep a comment in the result even when its sender, thought, diary entry
            // or diary row is missing; those joined columns then come back NULL.
            builder.append(" LEFT JOIN USER T0 ON T.'SENDER_UID'=T0.'_id'");
            builder.append(" LEFT JOIN THOUGHT T1 ON T.'THOUGHT_UID'=T1.'_id'");
            builder.append(" LEFT JOIN DIARY_ENTRY T2 ON T.'DIARY_ENTRY_UID'=T2.'_id'");
            builder.append(" LEFT JOIN DIARY T3 ON T.'DIARY_UID'=T3.'_id'");
            // The trailing space lets callers append "WHERE …" directly, as loadDeep and queryDeep
            // do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Comment loadCurrentDeep(Cursor cursor, boolean lock) {
        // The Comment columns come first, at offset 0. With its 15 columns the User block starts
        // at offset 15, and the Thought block at 15 plus the User column count.
        Comment entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        entity.setUser(user);
        offset += daoSession.getUserDao().getAllColumns().length;

        Thought thought = loadCurrentOther(daoSession.getThoughtDao(), cursor, offset);
        entity.setThought(thought);
        offset += daoSession.getThoughtDao().getAllColumns().length;

        DiaryEntry diaryEntry = loadCurrentOther(daoSession.getDiaryEntryDao(), cursor, offset);
        entity.setDiaryEntry(diaryEntry);
        offset += daoSession.getDiaryEntryDao().getAllColumns().length;

        Diary diary = loadCurrentOther(daoSession.getDiaryDao(), cursor, offset);
        entity.setDiary(diary);

        return entity;    
    }

    public Comment loadDeep(Long key) {
        // A null key returns null before any SQL runs.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder on the primary key column, which is filled from
        // keyArray with the key's string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the row count. The finally
            // block closes the cursor on both paths.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock = true because this single read takes no identity-scope lock of its own,
            // unlike loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Comment objects. */
    public List<Comment> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without ever locking the identity scope.
        int count = cursor.getCount();
        List<Comment> list = new ArrayList<Comment>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // The scope is locked once for the whole loop and told to expect count entries, so
                // each row is read with lock = false.
                identityScope.reserveRoom(count);
            }
            // The finally block ensures identityScope.unlock() runs even when reading a row throws.
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when reading a row throws, so callers of queryDeep never close it
     * themselves.
     */
    protected List<Comment> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Comment> queryDeep(String where, String... selectionArg) {
        // where is appended right after the SELECT's trailing space, so it must include the WHERE
        // keyword. Example: queryDeep("WHERE T.'DIARY_UID'=?", "5") returns every comment of diary
        // 5 together with its joined objects.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

	@Override
	public List<? extends Property<?>> getChangedProperies(Comment entity) {
		// Each changed name is compared with all 15 property names, so a name that matches none is
		// dropped. The list follows the order in which the tracker returns the names.
		List<Property<?>> changedProperties = new ArrayList<Property<?>>();
		for(String key : entity.getPropertyChangeTracker().getChangedPropertyNames()) {
			if(key.equals(entity.thoughtUid.getPropertyName())) {
				changedProperties.add(entity.thoughtUid);
			}
			if(key.equals(entity.diaryUid.getPropertyName())) {
				changedProperties.add(entity.diaryUid);
			}
			if(key.equals(entity.diaryEntryUid.getPropertyName())) {
				changedProperties.add(entity.diaryEntryUid);
			}
			if(key.equals(entity.commentUid.getPropertyName())) {
				changedProperties.add(entity.commentUid);
			}
			if(key.equals(entity.text.getPropertyName())) {
				changedProperties.add(entity.text);
			}
			if(key.equals(entity.attachmentType.getPropertyName())) {
				changedProperties.add(entity.attachmentType);
			}
			if(key.equals(entity.attachmentUuid.getPropertyName())) {
				changedProperties.add(entity.attachmentUuid);
			}
			if(key.equals(entity.creationTimestamp.getPropertyName())) {
				changedProperties.add(entity.creationTimestamp);
			}
			if(key.equals(entity.state.getPropertyName())) {
				changedProperties.add(entity.state);
			}
			if(key.equals(entity.metaData.getPropertyName())) {
				changedProperties.add(entity.metaData);
			}
			if(key.equals(entity.hidden.getPropertyName())) {
				changedProperties.add(entity.hidden);
			}
			if(key.equals(entity.hiddenForRecipients.getPropertyName())) {
				changedProperties.add(entity.hiddenForRecipients);
			}
			if(key.equals(entity.clientId.getPropertyName())) {
				changedProperties.add(entity.clientId);
			}
			if(key.equals(entity.serverSynced.getPropertyName())) {
				changedProperties.add(entity.serverSynced);
			}
			if(key.equals(entity.senderUid.getPropertyName())) {
				changedProperties.add(entity.senderUid);
			}
		}
		return changedProperties;
	}
	
	@Override
	protected void resetChangedProperties(Comment entity) {
		// Clears the tracked names, so the next getChangedProperies call only sees changes made
		// after this point.
		entity.getPropertyChangeTracker().reset();
	}

	/** Properties of entity Comment.<br/>
	     * Can be used for QueryBuilder and for referencing column names.*/
	    public static class Properties {
	    		/** Property thoughtUid. */
	    		public final static ColumnProperty ThoughtUid = new ColumnProperty(0, Long.class, "thoughtUid", false, "THOUGHT_UID");
	    		/** Property diaryUid. */
	    		public final static ColumnProperty DiaryUid = new ColumnProperty(1, Long.class, "diaryUid", false, "DIARY_UID");
	    		/** Property diaryEntryUid. */
	    		public final static ColumnProperty DiaryEntryUid = new ColumnProperty(2, Long.class, "diaryEntryUid", false, "DIARY_ENTRY_UID");
	    		/** Property commentUid. Primary key. */
	    		public final static ColumnProperty CommentUid = new ColumnProperty(3, Long.class, "commentUid", true, "_id");
	    		/** Property text. */
	    		public final static ColumnProperty Text = new ColumnProperty(4, String.class, "text", false, "TEXT");
	    		/** Property attachmentType. */
	    		public final static ColumnProperty AttachmentType = new ColumnProperty(5, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
	    		/** Property attachmentUuid. */
	    		public final static ColumnProperty AttachmentUuid = new ColumnProperty(6, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
	    		/** Property creationTimestamp. */
	    		public final static ColumnProperty CreationTimestamp = new ColumnProperty(7, Date.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
	    		/** Property state. */
	    		public final static ColumnProperty State = new ColumnProperty(8, Integer.class, "state", false, "STATE");
	    		/** Property metaData. */
	    		public final static ColumnProperty MetaData = new ColumnProperty(9, String.class, "metaData", false, "META_DATA");
	    		/** Property hidden. */
	    		public final static ColumnProperty Hidden = new ColumnProperty(10, Boolean.class, "hidden", false, "HIDDEN");
	    		/** Property hiddenForRecipients. */
	    		public final static ColumnProperty HiddenForRecipients = new ColumnProperty(11, Boolean.class, "hiddenForRecipients", false, "HIDDEN_FOR_RECIPIENTS");
	    		/** Property clientId. */
	    		public final static ColumnProperty ClientId = new ColumnProperty(12, String.class, "clientId", false, "CLIENT_ID");
	    		/** Property serverSynced. */
	    		public final static ColumnProperty ServerSynced = new ColumnProperty(13, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
	    		/** Property senderUid. */
	    		public final static ColumnProperty SenderUid = new ColumnProperty(14, Long.class, "senderUid", false, "SENDER_UID");
	    }
}
