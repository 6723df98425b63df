/*
 * Maps WebDoc entities to the WEB_DOC table and back, as a subclass DAO whose inherited Doc fields
 * are read by the session's DocDao. A row holds the id, six web fields and a _superId column.
 * Reading fills the own fields from the first seven columns and passes columns from offset + 8
 * onward to DocDao, while writing binds the own fields by position, with flags stored as 1 or 0.
 * Attaching gives an entity the session, which WebDoc needs for its delete, update and refresh
 * calls.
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
public class WebDocDao extends SubclassDao<WebDoc, Long> {

    public static final String TABLENAME = "WEB_DOC";

    public static Class<DocDao> SUPER_DAO_CLASS = DocDao.class;

    /**
     * Parent-table DAO, null until the first getSuperDao call resolves it from the session.
     */
    private DocDao superDao;
    private DaoSession daoSession;


    public WebDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the bind indexes in bindValues (column index + 1), the
        // ordinals in Properties and the offsets in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'WEB_DOC' (" + //
                "'_id' INTEGER  PRIMARY KEY, " + // 0: id
                "'BASE_URL' TEXT , " + //1: baseURL
                "'USE_HTML_CONTENT_AS_FALLBACK' INTEGER , " + //2: useHtmlContentAsFallback
                "'SHOW_AS_POPUP' INTEGER , " + //3: showAsPopup
                "'HTML_CONTENT' TEXT , " + //4: htmlContent
                "'URL' TEXT , " + //5: url
                "'URL_EXTERN' TEXT " + //6: urlExtern
                        ", '_superId' INTEGER" + //7: superId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WEB_DOC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WebDoc entity) {
        // Removes values bound for the previous entity so a reused statement does not keep them;
        // every field left unbound below is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound at index 1, so SQLite assigns the row id of the
            // INTEGER PRIMARY KEY, and updateKeyAfterInsert stores it on the entity.
            stmt.bindLong(1, id);
        }
 
        String baseURL = entity.getBaseURL();
        if (baseURL != null) {
            stmt.bindString(2, baseURL);
        }
 
        // The getter turns an unset flag into false, so a WebDoc whose flag was never set is
        // stored as 0 rather than NULL and reads back as false.
        Boolean useHtmlContentAsFallback = entity.getUseHtmlContentAsFallback();
        if (useHtmlContentAsFallback != null) {
            // Booleans go into the INTEGER column as 1 or 0.
            stmt.bindLong(3, useHtmlContentAsFallback ? 1L: 0L);
        }
 
        Boolean showAsPopup = entity.getShowAsPopup();
        if (showAsPopup != null) {
            stmt.bindLong(4, showAsPopup ? 1L: 0L);
        }
 
        String htmlContent = entity.getHtmlContent();
        if (htmlContent != null) {
            stmt.bindString(5, htmlContent);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String urlExtern = entity.getUrlExtern();
        if (urlExtern != null) {
            stmt.bindString(7, urlExtern);
        }
    }

    /** @inheritdoc */
    @Override
    public void attachEntity(WebDoc entity) {
        super.attachEntity(entity);
        // Gives the entity the session once the base class has attached it, so its active
        // operations find their DAO.
        entity.__setDaoSession(daoSession);
    }


    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WebDoc readEntity(Cursor cursor, int offset) {
        // With offset 0 the own fields are at 0 to 6, _superId at 7, and DocDao starts at 8; the
        // own id is set after that read, so it is the value kept if DocDao also sets an id.
        WebDoc entity = new WebDoc();
        // the super entity's columns follow this entity's own columns
        getSuperDao().readEntity(cursor, entity, offset + 7 + 1);
        //new values
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBaseURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false; a
        // NULL column leaves the field null.
        entity.setUseHtmlContentAsFallback(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setShowAsPopup(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setHtmlContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrlExtern(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));

        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebDoc entity, int offset) {
        // Same offsets as the creating variant, applied to an existing entity.
        getSuperDao().readEntity(cursor, entity, offset + 7 + 1);
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBaseURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUseHtmlContentAsFallback(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setShowAsPopup(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setHtmlContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrlExtern(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebDoc entity, long rowId) {
        // The row id from the insert becomes the entity id, so a WebDoc inserted with a null id
        // gets its key here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WebDoc entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @return true if the entity is attached to a DAO session. */
    @Override
    public boolean isAttached(WebDoc entity) {
        // Tests the session field that WebDoc.__setDaoSession sets together with its cached DAO.
        return entity.daoSession != null;
    }

    /** @inheritdoc */
    @Override
    protected DocDao getSuperDao() {
        // Looked up lazily and cached; daoSession is set in the constructor, so only the session's
        // DocDao has to exist by the first call.
        if (superDao == null)
            superDao = daoSession.getDocDao();
        return superDao;
    }
    
    /** @inheritdoc */
    @Override
    protected Class<WebDoc> getEntityClass() {
        return WebDoc.class;
    }

    /**
     * Change tracking is only supported for property entities; always returns an empty list.
     */
    @Override
    public List<? extends Property<?>> getChangedProperies(WebDoc entity) {
        List<Property<?>> changedProperties = new ArrayList<>();

        // Logs an error on every call; callers always get a new empty list.
        log.error("getChangedProperies: only for property entities");

        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(WebDoc entity) {
    }

	/**
	 * Properties of entity WebDoc.<br/>
	 * Can be used for referencing column names.
	 */
	public static class Properties {
	    /**
	     * Ordinals 0 to 7 are the column positions used in createTable, bindValues (ordinal + 1)
	     * and readEntity, so they change together.
	     */
	    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
	    public final static ColumnProperty BaseURL = new ColumnProperty(1, String.class, "baseURL", false, "BASE_URL");
	    public final static ColumnProperty UseHtmlContentAsFallback = new ColumnProperty(2, Boolean.class, "useHtmlContentAsFallback", false, "USE_HTML_CONTENT_AS_FALLBACK");
	    public final static ColumnProperty ShowAsPopup = new ColumnProperty(3, Boolean.class, "showAsPopup", false, "SHOW_AS_POPUP");
	    public final static ColumnProperty HtmlContent = new ColumnProperty(4, String.class, "htmlContent", false, "HTML_CONTENT");
	    public final static ColumnProperty Url = new ColumnProperty(5, String.class, "url", false, "URL");
	    public final static ColumnProperty UrlExtern = new ColumnProperty(6, String.class, "urlExtern", false, "URL_EXTERN");
	    public final static ColumnProperty _superId = new ColumnProperty(7, Long.class, "superId", false, "_superId");
	}
}
