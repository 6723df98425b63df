/*
 * Maps Thought entities to rows of the THOUGHT table and back, with an optional join to the USER
 * table for the sender. Writes go through bindValues, which fills statement positions 1 to 11, and
 * reads go through the readEntity methods, which take cursor columns offset+0 to offset+10. After
 * an insert, the new row id is written back as the entity's thoughtUid. Deep loads select the
 * Thought columns followed by the User columns, then split the row at getAllColumns().length.
 * Change tracking works in two steps: getChangedProperies turns the entity tracker's names back
 * into Property objects, and resetChangedProperties clears the tracker.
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
import unnamed.Property;

import unnamed.ColumnProperty;
/** 
 * DAO for table THOUGHT.
 */
public class ThoughtDao extends AbstractDao<Thought, Long> {

    public static final String TABLENAME = "THOUGHT";

    /**
     * Set only by the two-argument constructor. getSelectDeep, loadCurrentDeep and attachEntity
     * all use it, so deep loading and session attachment need that constructor.
     */
    private DaoSession daoSession;

    public ThoughtDao(DaoConfig config) {
        super(config);
    }
    
    public ThoughtDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The built string is either "IF NOT EXISTS " with its trailing space or empty, so the
        // concatenated SQL stays well formed either way.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor indexes in both readEntity methods and, plus one, the
        // bind indexes in bindValues. Reordering or inserting a column means changing all three,
        // the Properties ordinals, and the column offset used by loadCurrentDeep.
        db.execSQL("CREATE TABLE " + constraint + "'THOUGHT' (" +
                "'_id' INTEGER  PRIMARY KEY, " + // 0
                "'TEXT' TEXT , " + // 1
                "'ATTACHMENT_TYPE' INTEGER , " + // 2
                "'ATTACHMENT_UUID' TEXT , " + // 3
                "'CREATION_TIMESTAMP' INTEGER , " + // 4
                "'STATE' INTEGER , " + // 5
                "'HIDDEN' INTEGER , " + // 6
                "'SCHEDULED_DATE' INTEGER , " + // 7
                "'LAST_CHANGED_TIMESTAMP' INTEGER , " + // 8
                "'META_DATA' TEXT , " + // 9
                "'SENDER_UID' INTEGER " + // 10
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THOUGHT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Thought entity) {
        // clearBindings sets every position back to NULL. Fields that are null are skipped below,
        // so they are stored as NULL instead of keeping a value bound earlier on the same
        // statement.
        stmt.clearBindings();
        // When thoughtUid is null, _id is left NULL. Because _id is an INTEGER PRIMARY KEY, SQLite
        // then assigns the rowid, and updateKeyAfterInsert copies that rowid back into the entity.
        Long thoughtUid = entity.getThoughtUid();
        if (thoughtUid != null) {
            stmt.bindLong(1, thoughtUid);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
        Integer attachmentType = entity.getAttachmentType();
        if (attachmentType != null) {
            stmt.bindLong(3, attachmentType);
        }
        String attachmentUuid = entity.getAttachmentUuid();
        if (attachmentUuid != null) {
            stmt.bindString(4, attachmentUuid);
        }
 
        // Dates are stored as epoch milliseconds from getTime(). readEntity rebuilds them with new
        // Date(long), so the round trip keeps millisecond precision.
        Date creationTimestamp = entity.getCreationTimestamp();
        if (creationTimestamp != null) {
            stmt.bindLong(5, creationTimestamp.getTime());
        }
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }
 
        // hidden is stored as 1 or 0. On reading, any nonzero value counts as true.
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(7, hidden ? 1l: 0l);
        }
 
        Date scheduledDate = entity.getScheduledDate();
        if (scheduledDate != null) {
            stmt.bindLong(8, scheduledDate.getTime());
        }
 
        Date lastChangedTimestamp = entity.getLastChangedTimestamp();
        if (lastChangedTimestamp != null) {
            stmt.bindLong(9, lastChangedTimestamp.getTime());
        }
 
        String metaData = entity.getMetaData();
        if (metaData != null) {
            stmt.bindString(10, metaData);
        }
 
        Long senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindLong(11, senderUid);
        }
    }

    @Override
    public void attachEntity(Thought entity) {
        // The entity receives this DAO's session, which its isAttached check and any session-based
        // access on the entity depend on.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset. A NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Thought readEntity(Cursor cursor, int offset) {
        // The offset lets the same mapping read the Thought columns from the front of a joined
        // deep-select row, where loadCurrentDeep passes 0.
        Thought entity = new Thought();
        entity.getThoughtUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // thoughtUid
        entity.getTextProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // text
        entity.getAttachmentTypeProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // attachmentType
        entity.getAttachmentUuidProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // attachmentUuid
        entity.getCreationTimestampProperty().setInitialValue(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4))); // creationTimestamp
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)); // state
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0); // hidden
        entity.getScheduledDateProperty().setInitialValue(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7))); // scheduledDate
        entity.getLastChangedTimestampProperty().setInitialValue(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8))); // lastChangedTimestamp
        entity.getMetaDataProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); // metaData
        entity.getSenderUidProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)); // senderUid
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Thought entity, int offset) {
        entity.getThoughtUidProperty().setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // thoughtUid
        entity.getTextProperty().setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // text
        entity.getAttachmentTypeProperty().setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // attachmentType
        entity.getAttachmentUuidProperty().setInitialValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // attachmentUuid
        entity.getCreationTimestampProperty().setInitialValue(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4))); // creationTimestamp
        entity.getStateProperty().setInitialValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)); // state
        entity.getHiddenProperty().setInitialValue(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0); // hidden
        entity.getScheduledDateProperty().setInitialValue(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7))); // scheduledDate
        entity.getLastChangedTimestampProperty().setInitialValue(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8))); // lastChangedTimestamp
        entity.getMetaDataProperty().setInitialValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); // metaData
        entity.getSenderUidProperty().setInitialValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)); // senderUid
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Thought entity, long rowId) {
        // The SQLite row id becomes the entity's thoughtUid, since the _id column aliases the
        // rowid.
        entity.setThoughtUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Thought entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getThoughtUid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean isAttached(Thought e) {
		// Attachment is judged only by the entity's daoSession field, which attachEntity sets.
		return e.daoSession != null;
	}

    /**
     * Built once on first use and reused for every deep query of this DAO instance.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Thought columns are listed first under alias T, then User columns under alias T0.
            // With 11 Thought columns, the User columns start at cursor index 11, which is the
            // offset loadCurrentDeep computes.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM THOUGHT T");
            // The LEFT JOIN keeps thoughts whose SENDER_UID is null or matches no user. Their T0
            // columns come back as NULL.
            builder.append(" LEFT JOIN USER T0 ON T.'SENDER_UID'=T0.'_id'");
            // The trailing space lets a "WHERE ..." clause or a caller's clause be appended
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Thought loadCurrentDeep(Cursor cursor, boolean lock) {
        Thought entity = loadCurrent(cursor, 0, lock);
        // The offset equals the Thought column count, so the User columns are read from just after
        // the Thought columns in the same row.
        int offset = getAllColumns().length;

        User sender = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        entity.setUser(sender);

        return entity;    
    }
    
    public Thought loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder for the primary key column under alias T. It is
        // filled from keyArray, which holds the key as one string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows return null. More than one row throws; for example, 2 matching rows give
            // "Expected unique result, but count was 2".
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception thrown above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Thought objects. */
    public List<Thought> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count, and the same count is reserved in the identity
        // scope.
        int count = cursor.getCount();
        List<Thought> list = new ArrayList<Thought>(count);
        
        // An empty cursor returns an empty list without locking the identity scope.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch, so each row is loaded with lock=false.
            // The unlock sits in finally so a failure while reading does not leave the scope
            // locked.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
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
     * loadAllDeepFromCursor leaves the cursor open, so this wrapper closes it even when loading
     * throws.
     */
    protected List<Thought> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Thought> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the deep select, which ends in a space, and
        // selectionArg fills its placeholders. Columns should be qualified with T or T0, since
        // both tables have an _id column.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);        
    }
 
	   

	@Override
	public List<? extends Property<?>> getChangedProperies(Thought entity) {
	  // Each changed name is compared with every property's name. A name that matches none is
	  // dropped, and the output follows the order of the tracker's names.
	  List<Property<?>> propertyChangedList = new ArrayList<Property<?>>();
	
	  for (String propertyName : entity.getPropertyChangeTracker().getChangedPropertyNames()) {
	    if (propertyName.equals(entity.thoughtUid.getName())) {
	      propertyChangedList.add(entity.thoughtUid);
	    }
	    if (propertyName.equals(entity.text.getName())) {
	      propertyChangedList.add(entity.text);
	    }
	    if (propertyName.equals(entity.attachmentType.getName())) {
	      propertyChangedList.add(entity.attachmentType);
	    }
	    if (propertyName.equals(entity.attachmentUuid.getName())) {
	      propertyChangedList.add(entity.attachmentUuid);
	    }
	    if (propertyName.equals(entity.creationTimestamp.getName())) {
	      propertyChangedList.add(entity.creationTimestamp);
	    }
	    if (propertyName.equals(entity.state.getName())) {
	      propertyChangedList.add(entity.state);
	    }
	    if (propertyName.equals(entity.hidden.getName())) {
	      propertyChangedList.add(entity.hidden);
	    }
	    if (propertyName.equals(entity.scheduledDate.getName())) {
	      propertyChangedList.add(entity.scheduledDate);
	    }
	    if (propertyName.equals(entity.lastChangedTimestamp.getName())) {
	      propertyChangedList.add(entity.lastChangedTimestamp);
	    }
	    if (propertyName.equals(entity.metaData.getName())) {
	      propertyChangedList.add(entity.metaData);
	    }
	    if (propertyName.equals(entity.senderUid.getName())) {
	      propertyChangedList.add(entity.senderUid);
	    }
	  }
	  return propertyChangedList;
	}

    @Override
    protected void resetChangedProperties(Thought entity) {
    	// Clears the tracker so the next getChangedProperies call reports only later changes.
    	entity.getPropertyChangeTracker().reset();
    }

	/**
	 * Properties of entity {@link Thought}.<br/>
	 * Can be used for referencing column names.
	 */
	public static class Properties {

	    /**
	     * Each ordinal matches the column's position in createTable. The fourth argument is true
	     * only for ThoughtUid, the property mapped to _id.
	     */
	    public final static ColumnProperty ThoughtUid = new ColumnProperty(0, Long.class, "thoughtUid", true, "_id");
	    public final static ColumnProperty Text = new ColumnProperty(1, String.class, "text", false, "TEXT");
	    public final static ColumnProperty AttachmentType = new ColumnProperty(2, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
	    public final static ColumnProperty AttachmentUuid = new ColumnProperty(3, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
	    public final static ColumnProperty CreationTimestamp = new ColumnProperty(4, Date.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
	    public final static ColumnProperty State = new ColumnProperty(5, Integer.class, "state", false, "STATE");
	    public final static ColumnProperty Hidden = new ColumnProperty(6, Boolean.class, "hidden", false, "HIDDEN");
	    public final static ColumnProperty ScheduledDate = new ColumnProperty(7, Date.class, "scheduledDate", false, "SCHEDULED_DATE");
	    public final static ColumnProperty LastChangedTimestamp = new ColumnProperty(8, Date.class, "lastChangedTimestamp", false, "LAST_CHANGED_TIMESTAMP");
	    public final static ColumnProperty MetaData = new ColumnProperty(9, String.class, "metaData", false, "META_DATA");
	    public final static ColumnProperty SenderUid = new ColumnProperty(10, Long.class, "senderUid", false, "SENDER_UID");
	};
}
