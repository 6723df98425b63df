/*
 * Maps ViewControllerDoc entities to the VIEW_CONTROLLER_DOC table and back, as a subclass DAO
 * whose inherited fields are read by the session's DocDao. A row holds the id, the class name and
 * a _superId column. Reading fills the two own fields from the first columns and hands the columns
 * after them to DocDao, while writing binds only the own fields by position. Attaching an entity
 * passes it the session. Column order in createTable, bind indexes, read offsets and Properties
 * ordinals must stay in step.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.DaoConfig;
import unnamed.SubclassDao;
import unnamed.Property;

import unnamed.ColumnProperty;
public class ViewControllerDocDao extends SubclassDao<ViewControllerDoc, Long> {

    public static final String TABLENAME = "VIEW_CONTROLLER_DOC";

    public static Class<DocDao> SUPER_DAO_CLASS = DocDao.class;

    /**
     * Parent-table DAO, null until the first getSuperDao call looks it up in the session and keeps
     * it.
     */
    private DocDao superDao;
    private DaoSession daoSession;


    public ViewControllerDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order is id, class name, _superId; readEntity and bindValues address columns by
        // these positions.
        db.execSQL("CREATE TABLE " + constraint + "'VIEW_CONTROLLER_DOC' (" + //
                "'_id' INTEGER  PRIMARY KEY, " + // 0: id
                "'VIEW_CONTROLLER_CLASS_NAME' TEXT " + //1: viewControllerClassName
                        ", '_superId' INTEGER" + //2: superId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIEW_CONTROLLER_DOC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ViewControllerDoc entity) {
        // Clears values left from a previous entity so a reused statement does not carry them
        // over; any field skipped below is then written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so the insert writes NULL into the INTEGER PRIMARY
            // KEY and SQLite picks a new row id, which updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        String viewControllerClassName = entity.getViewControllerClassName();
        if (viewControllerClassName != null) {
            stmt.bindString(2, viewControllerClassName);
        }
    }

    /** @inheritdoc */
    @Override
    public void attachEntity(ViewControllerDoc entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session once the base class has attached it.
        entity.__setDaoSession(daoSession);
    }


    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ViewControllerDoc readEntity(Cursor cursor, int offset) {
        // With offset 0 this table's columns sit at 0, 1 and 2 and DocDao reads from index 3 on;
        // the own id is set after that read, so it is the value kept if DocDao also sets an id.
        ViewControllerDoc entity = new ViewControllerDoc();
        // the super entity's columns follow this entity's own columns
        getSuperDao().readEntity(cursor, entity, offset + 2 + 1);
        //new values
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setViewControllerClassName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));

        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ViewControllerDoc entity, int offset) {
        // Same column layout as the creating variant, but fills an existing entity in place.
        getSuperDao().readEntity(cursor, entity, offset + 2 + 1);
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setViewControllerClassName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ViewControllerDoc entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so getKey returns it
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ViewControllerDoc entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @return true if the entity is attached to a DAO session. */
    @Override
    public boolean isAttached(ViewControllerDoc entity) {
        return entity.daoSession != null;
    }

    /** @inheritdoc */
    @Override
    protected DocDao getSuperDao() {
        // Resolved from the session on first use and cached; later calls return the same DocDao.
        if (superDao == null)
            superDao = daoSession.getDocDao();
        return superDao;
    }
    
    /** @inheritdoc */
    @Override
    protected Class<ViewControllerDoc> getEntityClass() {
        return ViewControllerDoc.class;
    }

    /**
     * Change tracking is only supported for property entities; always returns an empty list.
     */
    @Override
    public List<? extends Property<?>> getChangedProperies(ViewControllerDoc entity) {
        List<Property<?>> changedProperties = new ArrayList<>();

        // Logs an error on each call and hands back a fresh empty list.
        log.error("getChangedProperies: only for property entities");

        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(ViewControllerDoc entity) {
    }

	/**
	 * Properties of entity ViewControllerDoc.<br/>
	 * Can be used for referencing column names.
	 */
	public static class Properties {
	    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
	    public final static ColumnProperty ViewControllerClassName = new ColumnProperty(1, String.class, "viewControllerClassName", false, "VIEW_CONTROLLER_CLASS_NAME");
	    public final static ColumnProperty _superId = new ColumnProperty(2, Long.class, "superId", false, "_superId");
	}
}
