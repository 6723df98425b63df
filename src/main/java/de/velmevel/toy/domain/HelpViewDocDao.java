/*
 * Maps HelpViewDoc entities to rows of HELP_VIEW_DOC and delegates the inherited Doc fields to
 * DocDao as the super DAO. A row read here carries the table's own columns and _superId first,
 * then DocDao's columns. readEntity reads both parts into the same entity. bindValues binds
 * parameters 1 to 6 from the entity's getters. No property is ever reported as changed, and the
 * DocDao is fetched lazily from the session.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColumnProperty;
import unnamed.DaoConfig;
import unnamed.Property;
import unnamed.SubclassDao;

/**
 * Persists HelpViewDoc rows in HELP_VIEW_DOC. DocDao, the super DAO, reads the fields held in the columns
 * that follow this table's own.
 */
public class HelpViewDocDao extends SubclassDao<HelpViewDoc, Long> {

    public static final String TABLENAME = "HELP_VIEW_DOC";

    /**
     * Names the DAO class whose entity this one extends.
     */
    public static Class<DocDao> SUPER_DAO_CLASS = DocDao.class;

    /**
     * Filled on first use by getSuperDao and reused after that.
     */
    private DocDao superDao;
    private DaoSession daoSession;


    public HelpViewDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _superId comes last, at index 6, so the columns DocDao reads begin right after it in a
        // joined row.
        db.execSQL("CREATE TABLE " + constraint + "'HELP_VIEW_DOC' (" + //
                "'_id' INTEGER  PRIMARY KEY, " + // 0: id
                "'HELP_RES_ID' TEXT, " + // 1: helpResId
                "'HELP_RES_URL' TEXT, " + // 2: helpResUrl
                "'POSITION_X' TEXT, " + // 3: positionX
                "'POSITION_Y' TEXT, " + // 4: positionY
                "'REFERENCE_VIEW_ID' TEXT " + // 5: referenceViewId
                ", '_superId' INTEGER" + // 6: superId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HELP_VIEW_DOC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HelpViewDoc entity) {
        // Clearing first lets each null skipped below leave its parameter NULL, instead of a value
        // still bound from an earlier use.
        stmt.clearBindings();

        // id is inherited from Doc. When it is null, _id is left NULL and SQLite assigns the row
        // id, which updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String helpResId = entity.getHelpResId();
        if (helpResId != null) {
            stmt.bindString(2, helpResId);
        }

        String helpResUrl = entity.getHelpResUrl();
        if (helpResUrl != null) {
            stmt.bindString(3, helpResUrl);
        }

        String positionX = entity.getPositionX();
        if (positionX != null) {
            stmt.bindString(4, positionX);
        }

        String positionY = entity.getPositionY();
        if (positionY != null) {
            stmt.bindString(5, positionY);
        }

        String referenceViewId = entity.getReferenceViewId();
        if (referenceViewId != null) {
            stmt.bindString(6, referenceViewId);
        }
    }

    /** @inheritdoc */
    @Override
    public void attachEntity(HelpViewDoc entity) {
        // After the base attach, gives the entity this session, which also sets the DAO its
        // delete, update and refresh use.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HelpViewDoc readEntity(Cursor cursor, int offset) {
        HelpViewDoc entity = new HelpViewDoc();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HelpViewDoc entity, int offset) {
        // the super entity's columns follow this entity's own columns
        getSuperDao().readEntity(cursor, entity, offset + 6 + 1);
        // Own columns are read after the super read, so the id taken from this table's _id is the
        // one the entity keeps. With offset 0, DocDao reads from column 7, past the own columns 0
        // to 5 and _superId at 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHelpResId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHelpResUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPositionX(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPositionY(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReferenceViewId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HelpViewDoc entity, long rowId) {
        // Writes the new row id into the inherited id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HelpViewDoc entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean isAttached(HelpViewDoc entity) {
        // Attached means the entity's inherited daoSession is set, which attachEntity does through
        // __setDaoSession.
        return entity.daoSession != null;
    }

    /** @inheritdoc */
    @Override
    protected DocDao getSuperDao() {
        // Looked up on the first call and then cached; daoSession must be non-null by then, since
        // getDocDao is called on it.
        if (superDao == null)
            superDao = daoSession.getDocDao();
        return superDao;
    }

    /** @inheritdoc */
    @Override
    protected Class<HelpViewDoc> getEntityClass() {
        return HelpViewDoc.class;
    }

    /**
     * Change tracking is only supported for property entities; always returns an empty list.
     */
    @Override
    public List<? extends Property<?>> getChangedProperies(HelpViewDoc entity) {
        return new ArrayList<Property<?>>();
    }

    /**
     * Nothing to reset, because no changes are tracked.
     */
    @Override
    protected void resetChangedProperties(HelpViewDoc entity) {
    }

    /**
     * Properties of entity HelpViewDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
	    /**
	     * Indexes match createTable's column order and the cursor positions in readEntity;
	     * _superId at 6 is what puts DocDao's columns at offset 7.
	     */
	    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
	    public final static ColumnProperty HelpResId = new ColumnProperty(1, String.class, "helpResId", false, "HELP_RES_ID");
	    public final static ColumnProperty HelpResUrl = new ColumnProperty(2, String.class, "helpResUrl", false, "HELP_RES_URL");
	    public final static ColumnProperty PositionX = new ColumnProperty(3, String.class, "positionX", false, "POSITION_X");
	    public final static ColumnProperty PositionY = new ColumnProperty(4, String.class, "positionY", false, "POSITION_Y");
	    public final static ColumnProperty ReferenceViewId = new ColumnProperty(5, String.class, "referenceViewId", false, "REFERENCE_VIEW_ID");
	    public final static ColumnProperty _superId = new ColumnProperty(6, Long.class, "superId", false, "_superId");
    }
}
