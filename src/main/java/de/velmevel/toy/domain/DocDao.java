/*
 * Maps Doc objects to the DOC table and back, using one extra CLAZZ column to record each saved
 * object's runtime class. bindValues writes the eleven fields in column order, followed by that
 * class name. readEntity reads CLAZZ first: a row saved from a subclass is reloaded through the
 * DAO the session returns for that class. Other rows, and rows whose class cannot be loaded,
 * become plain Doc objects filled column by column. The DaoSession passed to the constructor is
 * shared by attachEntity, the subclass lookup and the lazily built list of child DAOs.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.DaoException;
import de.greenrobot.dao.query.Query;
import unnamed.ParentDao;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.SuperLinkedDao;
import unnamed.Property;

import unnamed.ColumnProperty;
public class DocDao extends ParentDao<Doc, Long> {

    /**
     * Table name matching the quoted 'DOC' used in the create and drop statements.
     */
    public static final String TABLENAME = "DOC";

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Session kept from the constructor; it is handed to each attached entity, used to find
     * subclass DAOs in readEntity, and used to fill childrenDaos.
     */
    private DaoSession daoSession;

    /**
     * Cached query behind _queryDoc_Children; it stays null until the first call builds it.
     */
    private Query<Doc> doc_ChildrenQuery;
    
    /**
     * Null until getChildrenDaos first runs, after which it holds four child DAOs in a fixed
     * order.
     */
    protected List<SuperLinkedDao<?, Long>> childrenDaos;

    public DocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used as a prefix, so with ifNotExists true the statement reads CREATE TABLE IF NOT
        // EXISTS 'DOC'.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column name is quoted, which lets the keyword INDEX serve as a column name. CLAZZ
        // comes last, so it is cursor column 11 and bind parameter 12. _id is INTEGER PRIMARY KEY,
        // so SQLite uses it as the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'DOC' (" +
                "'_id' INTEGER  PRIMARY KEY, " + // 0: id
                "'NAME' TEXT , " + // 1: name
                "'DOC_CLASS' TEXT , " + // 2: docClass
                "'INDEX' INTEGER , " + // 3: index
                "'LAST_CHANGE_TS' INTEGER , " + // 4: lastChangeTs
                "'LAST_SHOWN' INTEGER , " + // 5: lastShown
                "'SHOW_ONCE' INTEGER , " + // 6: showOnce
                "'SHOW_EVERY_XMS' INTEGER , " + // 7: showEveryXMs
                "'SHOW_NEXT' INTEGER , " + // 8: showNext
                "'LOCAL' INTEGER , " + // 9: local
                "'PARENT_UID' INTEGER " + // 10: parentUid
                ", 'CLAZZ' VARCHAR(1000)"
                + ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Doc entity) {
        // Clearing first matters because null fields are skipped below. A parameter left unbound
        // is NULL in SQLite, so no value bound for a previous entity on this reused statement can
        // carry over.
        stmt.clearBindings();
 
        // Stores the runtime class rather than Doc.class, so a subclass instance saved through
        // this DAO records its own name, which readEntity later uses to pick the subclass DAO.
        stmt.bindString(12, entity.getClass().getName());
  
        // A null id leaves parameter 1 NULL, so SQLite assigns a rowid on insert. For example,
        // saving a new Doc with id null when the highest row is 7 typically gets 8, which
        // updateKeyAfterInsert then copies back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String docClass = entity.getDocClass();
        if (docClass != null) {
            stmt.bindString(3, docClass);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        Long lastChangeTs = entity.getLastChangeTs();
        if (lastChangeTs != null) {
            stmt.bindLong(5, lastChangeTs);
        }
 
        Long lastShown = entity.getLastShown();
        if (lastShown != null) {
            stmt.bindLong(6, lastShown);
        }
 
        Boolean showOnce = entity.getShowOnce();
        if (showOnce != null) {
            // Booleans are stored as 1 or 0 and read back with getShort != 0, so any nonzero
            // stored value reads as true.
            stmt.bindLong(7, showOnce ? 1L: 0L);
        }
 
        Long showEveryXMs = entity.getShowEveryXMs();
        if (showEveryXMs != null) {
            stmt.bindLong(8, showEveryXMs);
        }
 
        Long showNext = entity.getShowNext();
        if (showNext != null) {
            stmt.bindLong(9, showNext);
        }
 
        Boolean local = entity.getLocal();
        if (local != null) {
            stmt.bindLong(10, local ? 1L: 0L);
        }
 
        Long parentUid = entity.getParentUid();
        if (parentUid != null) {
            stmt.bindLong(11, parentUid);
        }
    }

    @Override
    public void attachEntity(Doc entity) {
        super.attachEntity(entity);
        // After the superclass attaches the entity, the entity also receives this DAO's session;
        // isAttached later tests the entity's daoSession field.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Doc readEntity(Cursor cursor, int offset) {
        // Column 11 is CLAZZ; a NULL there makes the row load as a plain Doc through the code
        // further down.
        String className = cursor.isNull(offset + 11) ? null : cursor.getString(offset+ 11);
        Doc result;

        // Subclass rows are loaded through the DAO registered for their stored class
        if(className != null && !className.equals("de.velmevel.toy.domain.Doc")){
            // A subclass row needs its key to be reloaded; with a null id the method falls through
            // to the plain Doc path.
            Long key = this.readKey(cursor, offset);

            if(key != null){
                try {
                    Class<?> clazz = Class.forName(className);
                    // If the session has no DAO for that class, dao is null and the row is read as
                    // a plain Doc below.
                    AbstractDao dao = daoSession.getDao(clazz);
                    if(dao != null){
                        result =  (Doc) dao.load(key);
                        if(result == null){
                            // This exception is thrown inside the try, so the catch below logs it
                            // and the method still returns a plain Doc built from the shared
                            // columns.
                            throw new DaoException("dao: " + dao + " could not load Doc" +
                                                   " with key: " + key + " clazz: " + clazz );
                        }
                        return result;
                    }
                } catch (Exception e) {
                    // Any failure, including a class name that Class.forName cannot find, is
                    // logged and swallowed. The stack trace is passed only when debug logging is
                    // on, and control continues to build a plain Doc.
                    log.fatalException("readEntity: Could not read className: " + className + " for key: " + key,  (log.debugOn? e : null)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        // Fallback path that fills columns 0 to 10 in order; the CLAZZ value is not copied into
        // the object.
        result = new Doc();
        result.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        result.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        result.setDocClass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        result.setIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        result.setLastChangeTs(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        result.setLastShown(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        result.setShowOnce(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        result.setShowEveryXMs(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        result.setShowNext(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        result.setLocal(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        result.setParentUid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        return result;
    }
        
    /** @inheritdoc */
    @Override 
    public void readEntity(Cursor cursor, Doc entity, int offset) {
        // Refills an existing object in place from columns 0 to 10. Unlike the other readEntity,
        // it ignores CLAZZ and never hands off to a subclass DAO, and NULL columns reset fields to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocClass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLastChangeTs(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastShown(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setShowOnce(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setShowEveryXMs(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setShowNext(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLocal(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setParentUid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Doc entity, long rowId) {
        // Because _id is the rowid alias, the SQLite row id returned by the insert becomes the new
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Doc entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    public boolean isAttached(Doc entity) {
        // Reads the entity's daoSession field directly; an entity counts as attached once that
        // field is non-null.
        return entity.daoSession != null;
    }

    @Override
    protected List<SuperLinkedDao<?, Long>> getChildrenDaos() {
        // Built on first use and reused afterwards. The list holds the DAOs from getMailDocDao,
        // getViewControllerDocDao, getWebDocDao and getHelpViewDocDao, in that order.
        if(childrenDaos == null){
            childrenDaos = new ArrayList<SuperLinkedDao<?, Long>>(4);
            childrenDaos.add(daoSession.getMailDocDao());
            childrenDaos.add(daoSession.getViewControllerDocDao());
            childrenDaos.add(daoSession.getWebDocDao());
            childrenDaos.add(daoSession.getHelpViewDocDao());
        }
        return childrenDaos;
    }

    @Override
    protected Class<Doc> getEntityClass() {
        return Doc.class;
    }

    /** Internal query to resolve the "children" to-many relationship of Doc. */
    public List<Doc> _queryDoc_Children(Long parentUid) {
        // The lock guards only the cached query field. The query is built once with the first
        // parentUid; every call takes a per-thread copy and rebinds parameter 0 to the new value.
        synchronized (this) {
            if (doc_ChildrenQuery == null) {
                QueryBuilder<Doc> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentUid.eq(parentUid));
                doc_ChildrenQuery = queryBuilder.build();
            }
        }
        Query<Doc> query = doc_ChildrenQuery.forCurrentThread();
        query.setParameter(0, parentUid);
        return query.list();
    }

    @Override
    public List<? extends Property<?>> getChangedProperies(Doc entity) {

        // No per-property changes are tracked for Doc here: the method logs a fatal message and
        // returns an empty list, and resetChangedProperties below does nothing.
        List<? extends Property<?>> result = new ArrayList<>();

        log.fatal("getChangedProperies: only for property entities"); //$NON-NLS-1$

        return result;
    }

    @Override
    protected void resetChangedProperties(Doc entity) {}

	/**
	 * Properties of entity Doc.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {

	    /**
	     * The first argument is the column ordinal, which equals the cursor offset used in
	     * readEntity and is one less than the bind index in bindValues. Only Id passes true as the
	     * fourth argument, and it is the _id primary key column.
	     */
	    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
	    public final static ColumnProperty Name = new ColumnProperty(1, String.class, "name", false, "NAME");
	    public final static ColumnProperty DocClass = new ColumnProperty(2, String.class, "docClass", false, "DOC_CLASS");
	    public final static ColumnProperty Index = new ColumnProperty(3, Integer.class, "index", false, "INDEX");
	    public final static ColumnProperty LastChangeTs = new ColumnProperty(4, Long.class, "lastChangeTs", false, "LAST_CHANGE_TS");
	    public final static ColumnProperty LastShown = new ColumnProperty(5, Long.class, "lastShown", false, "LAST_SHOWN");
	    public final static ColumnProperty ShowOnce = new ColumnProperty(6, Boolean.class, "showOnce", false, "SHOW_ONCE");
	    public final static ColumnProperty ShowEveryXMs = new ColumnProperty(7, Long.class, "showEveryXMs", false, "SHOW_EVERY_XMS");
	    public final static ColumnProperty ShowNext = new ColumnProperty(8, Long.class, "showNext", false, "SHOW_NEXT");
	    public final static ColumnProperty Local = new ColumnProperty(9, Boolean.class, "local", false, "LOCAL");
	    public final static ColumnProperty ParentUid = new ColumnProperty(10, Long.class, "parentUid", false, "PARENT_UID");
	    /**
	     * Maps the CLAZZ column at ordinal 11, which bindValues fills with the class name and
	     * readEntity reads to choose the loading path.
	     */
	    public final static ColumnProperty _clazz = new ColumnProperty(11, String.class, "clazz", false, "CLAZZ");

	}
}
