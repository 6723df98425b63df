/*
 * Maps MailDoc entities to MAIL_DOC rows, with DocDao as the super DAO for the inherited Doc
 * fields. A row read here has the table's own columns and _superId first and DocDao's columns
 * after them. readEntity fills one entity from both parts. bindValues writes parameters 1 to 5,
 * storing html as 1, 0 or NULL. No property is ever reported as changed.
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
 * Persists MailDoc rows in MAIL_DOC. DocDao, the super DAO, reads the fields held in the columns
 * that follow this table's own.
 */
public class MailDocDao extends SubclassDao<MailDoc, Long> {

    public static final String TABLENAME = "MAIL_DOC";

    public static Class<DocDao> SUPER_DAO_CLASS = DocDao.class;

    /**
     * Filled on first use by getSuperDao and reused after that.
     */
    private DocDao superDao;
    private DaoSession daoSession;


    public MailDocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation a no-op on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HTML is an INTEGER holding 1 or 0; _superId at index 5 marks where DocDao's columns
        // start in a read row.
        db.execSQL("CREATE TABLE " + constraint + "'MAIL_DOC' (" + //
                "'_id' INTEGER  PRIMARY KEY, " + // 0: id
                "'RECIPIENT' TEXT, " + // 1: recipient
                "'SUBJECT' TEXT, " + // 2: subject
                "'CONTENT' TEXT, " + // 3: content
                "'HTML' INTEGER " + // 4: html
                ", '_superId' INTEGER" + // 5: superId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIL_DOC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MailDoc entity) {
        // Clearing first lets each null skipped below leave its parameter NULL, instead of an
        // earlier bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String recipient = entity.getRecipient();
        if (recipient != null) {
            stmt.bindString(2, recipient);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        // Reads the field, not getHtml, because getHtml turns null into false. This way an unset
        // flag is stored as NULL and read back as null.
        Boolean html = entity.html;
        if (html != null) {
            stmt.bindLong(5, html ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public void attachEntity(MailDoc entity) {
        // Gives the entity this session, which sets the MailDocDao its active operations use.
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
    public MailDoc readEntity(Cursor cursor, int offset) {
        MailDoc entity = new MailDoc();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MailDoc entity, int offset) {
        // the super entity's columns follow this entity's own columns
        getSuperDao().readEntity(cursor, entity, offset + 5 + 1);
        // Own columns are set after the super read, so this table's _id decides the id. With
        // offset 0, DocDao starts at column 6, past columns 0 to 4 and _superId at 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecipient(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any non-zero HTML value reads as true, and NULL reads as null.
        entity.setHtml(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MailDoc entity, long rowId) {
        // Stores the new row id as the inherited id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MailDoc entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean isAttached(MailDoc entity) {
        return entity.daoSession != null;
    }

    /** @inheritdoc */
    @Override
    protected DocDao getSuperDao() {
        // Looked up once and cached; daoSession must be non-null at this point.
        if (superDao == null)
            superDao = daoSession.getDocDao();
        return superDao;
    }

    /** @inheritdoc */
    @Override
    protected Class<MailDoc> getEntityClass() {
        return MailDoc.class;
    }

    /**
     * Change tracking is only supported for property entities; always returns an empty list.
     */
    @Override
    public List<? extends Property<?>> getChangedProperies(MailDoc entity) {
        return new ArrayList<Property<?>>();
    }

    /**
     * No changes are tracked, so there is nothing to reset.
     */
    @Override
    protected void resetChangedProperties(MailDoc entity) {
    }

    /**
     * Properties of entity MailDoc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
	    /**
	     * Indexes follow createTable's column order and readEntity's cursor positions.
	     */
	    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
	    public final static ColumnProperty Recipient = new ColumnProperty(1, String.class, "recipient", false, "RECIPIENT");
	    public final static ColumnProperty Subject = new ColumnProperty(2, String.class, "subject", false, "SUBJECT");
	    public final static ColumnProperty Content = new ColumnProperty(3, String.class, "content", false, "CONTENT");
	    public final static ColumnProperty Html = new ColumnProperty(4, Boolean.class, "html", false, "HTML");
	    public final static ColumnProperty _superId = new ColumnProperty(5, Long.class, "superId", false, "_superId");
    }
}
