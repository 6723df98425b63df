/*
 * Maps DocRule objects to the DOC_RULE table, whose DOC_ID column is both the key and the rowid.
 * bindValues writes the six fields as statement parameters 1 to 6. Both readEntity methods read
 * cursor columns 0 to 5 in the same order, which is also the order of the full DocRule constructor
 * and of Properties. Loaded entities receive the session through attachEntity, and their delete,
 * update and refresh rely on it. _queryDoc_Rules looks up rules by docId through a query built
 * once and cached.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.Property;

import unnamed.ColumnProperty;
/** 
 * DAO for table DOC_RULE.
 */
public class DocRuleDao extends AbstractDao<DocRule, Long> {

    /**
     * Matches the quoted 'DOC_RULE' name in createTable and dropTable.
     */
    public static final String TABLENAME = "DOC_RULE";

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity then passes null on, so
     * DocRule's own check treats those entities as detached.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryDoc_Rules call and reused afterwards.
     */
    private Query<DocRule> doc_RulesQuery;

    public DocRuleDao(DaoConfig config) {
        super(config);
    }
    
    public DocRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DOC_ID is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and allows at most one
        // rule per docId.
        db.execSQL("CREATE TABLE " + constraint + "'DOC_RULE' (" +
                "'DOC_ID' INTEGER  PRIMARY KEY, " + // 0: docId
                "'TYPE' TEXT , " + // 1: type
                "'CLASS_NAME' TEXT , " + // 2: className
                "'METHOD_NAME' TEXT , " + // 3: methodName
                "'RESULT' TEXT , " + // 4: result
                "'OPERATOR' TEXT " + // 5: operator
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOC_RULE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DocRule entity) {
        // Clears old values first; because nulls are skipped below, their parameters stay unbound
        // and are stored as NULL.
        stmt.clearBindings();
 
        // With docId null, SQLite picks the rowid on insert, and updateKeyAfterInsert writes it
        // back into the entity.
        Long docId = entity.getDocId();
        if (docId != null) {
            stmt.bindLong(1, docId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(3, className);
        }
 
        String methodName = entity.getMethodName();
        if (methodName != null) {
            stmt.bindString(4, methodName);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(5, result);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(6, operator);
        }
    }

    @Override
    public void attachEntity(DocRule entity) {
        super.attachEntity(entity);
        // Hands the session to the entity, whose __setDaoSession sets myDao from it; the entity's
        // delete, update and refresh depend on this.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset is DOC_ID; a NULL value yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DocRule readEntity(Cursor cursor, int offset) {
        // Argument order must match the constructor: docId, type, className, methodName, result,
        // operator, which are columns 0 to 5. Swapping two text columns here would still compile
        // but would put values into the wrong fields.
        DocRule entity = new DocRule(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // docId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // className
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // methodName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // result
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // operator
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override 
    public void readEntity(Cursor cursor, DocRule entity, int offset) {
        // Overwrites all six fields of an existing entity, so NULL columns reset fields to null.
        entity.setDocId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethodName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResult(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOperator(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocRule entity, long rowId) {
        // Because DOC_ID is the rowid alias, the insert's row id is the DOC_ID value.
        entity.setDocId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DocRule entity) {
        if(entity != null) {
            return entity.getDocId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    public boolean isAttached(DocRule entity) {
        // Reads the session field directly; an entity is attached once __setDaoSession has
        // received a non-null session.
        return entity.daoSession != null;
    }

    /** Internal query to resolve the rules of a Doc. */
    public List<DocRule> _queryDoc_Rules(Long docId) {
        // The lock guards only the cached query. It is built once with the first docId; every
        // call takes a per-thread copy and rebinds parameter 0.
        synchronized (this) {
            if (doc_RulesQuery == null) {
                QueryBuilder<DocRule> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DocId.eq(docId));
                doc_RulesQuery = queryBuilder.build();
            }
        }
        Query<DocRule> query = doc_RulesQuery.forCurrentThread();
        query.setParameter(0, docId);
        // DOC_ID is the primary key, so the list holds at most one rule.
        return query.list();
    }

    @Override
    public List<? extends Property<?>> getChangedProperies(DocRule entity) {

        // Logs a fatal message and returns an empty list, since this DAO keeps no per-property
        // change record; resetChangedProperties is likewise a no-op.
        List<? extends Property<?>> result = new ArrayList<>();

        log.fatal("getChangedProperies: only for property entities"); //$NON-NLS-1$

        return result;
    }

    @Override
    protected void resetChangedProperties(DocRule entity) {}

	/**
	 * Properties of entity DocRule.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {

	    /**
	     * The first argument is the column ordinal used by the cursor readers and is one less than
	     * the bind index. DocId, the primary key, is the only entry that passes true as the fourth
	     * argument.
	     */
	    public final static ColumnProperty DocId = new ColumnProperty(0, Long.class, "docId", true, "DOC_ID");
	    public final static ColumnProperty Type = new ColumnProperty(1, String.class, "type", false, "TYPE");
	    public final static ColumnProperty ClassName = new ColumnProperty(2, String.class, "className", false, "CLASS_NAME");
	    public final static ColumnProperty MethodName = new ColumnProperty(3, String.class, "methodName", false, "METHOD_NAME");
	    public final static ColumnProperty Result = new ColumnProperty(4, String.class, "result", false, "RESULT");
	    public final static ColumnProperty Operator = new ColumnProperty(5, String.class, "operator", false, "OPERATOR");

	}
}
