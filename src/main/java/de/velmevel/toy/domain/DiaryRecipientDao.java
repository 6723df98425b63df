/*
 * Maps DIARY_RECIPIENT rows to DiaryRecipient entities. createTable and dropTable manage the
 * table, and bindValues and readEntity convert between its three nullable long columns and the
 * entity's values in one fixed column order, with _id as the key. _queryDiary_Recipients lists the
 * recipients of one diary through a query built once and shared. getChangedProperies reports the
 * properties the entity's tracker marks as changed, and resetChangedProperties clears that
 * tracker.
 */
package de.velmevel.toy.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import unnamed.AbstractDao;
import unnamed.Callback;
import unnamed.ColumnProperty;
import unnamed.DaoConfig;

/**
 * DAO for table DIARY_RECIPIENT. Holds the recipients of a diary.
 */
public class DiaryRecipientDao extends AbstractDao<DiaryRecipient, Long> {

    public static final String TABLENAME = "DIARY_RECIPIENT";

    /**
     * Handed to each entity in attachEntity; isAttached tests the entity's copy of it.
     */
    private DaoSession daoSession;
    /**
     * Built on the first call of _queryDiary_Recipients and reused for every later diary.
     */
    private Query<DiaryRecipient> diary_RecipientsQuery;

    public DiaryRecipientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS 'DIARY_RECIPIENT' (...),
        // so an existing table is kept instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // bindValues, readEntity, readKey and Properties all use this column order, so a column
        // added or moved here must change in each of them; _id as INTEGER PRIMARY KEY is the
        // SQLite rowid, so a row inserted without an id gets one from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'DIARY_RECIPIENT' (" + //
                "'DIARY_UID' INTEGER, " + // 0: diaryUid
                "'_id' INTEGER  PRIMARY KEY, " + // 1: id
                "'RECIPIENT_UID' INTEGER " + // 2: recipientUid
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists a missing table is no error; without it, dropping an absent table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DIARY_RECIPIENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DiaryRecipient entity) {
        // Clearing first means a null value left unbound goes in as SQL NULL, not as a value bound
        // for an earlier entity.
        stmt.clearBindings();
        Long diaryUid = entity.diaryUid.getValue();
        if (diaryUid != null) {
            // Bind indexes start at 1, one above the column index: DIARY_UID binds at 1, _id at 2,
            // RECIPIENT_UID at 3.
            stmt.bindLong(1, diaryUid);
        }
        Long id = entity.id.getValue();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        Long recipientUid = entity.recipientUid.getValue();
        if (recipientUid != null) {
            stmt.bindLong(3, recipientUid);
        }
    }

    @Override
    public void attachEntity(DiaryRecipient entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset + 1; with offset 0 that is cursor column 1, and a
        // NULL there gives a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    @Override
    public DiaryRecipient readEntity(Cursor cursor, int offset) {
        DiaryRecipient entity = new DiaryRecipient();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiaryRecipient entity, int offset) {
        entity.diaryUid.setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.id.setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.recipientUid.setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiaryRecipient entity, long rowId) {
        // The insert's rowId becomes the entity id, which matches _id because that column is the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DiaryRecipient entity) {
        if (entity != null) {
            return entity.getId();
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
    public boolean isAttached(DiaryRecipient entity) {
        return entity.daoSession != null;
    }

    /** Internal query to resolve the "recipients" to-many relationship of Diary. */
    public List<DiaryRecipient> _queryDiary_Recipients(Long diaryUid) {
        // The lock guards only the one-time build; the diaryUid used in that build is replaced by
        // setParameter on every call.
        synchronized (this) {
            if (diary_RecipientsQuery == null) {
                QueryBuilder<DiaryRecipient> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DiaryUid.eq(diaryUid));
                diary_RecipientsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter does not disturb other threads.
        Query<DiaryRecipient> query = diary_RecipientsQuery.forCurrentThread();
        // Parameter 0 is the single where value, the diary uid; a null uid here yields no match,
        // since SQL equality with NULL is never true.
        query.setParameter(0, diaryUid);
        return query.list();
    }

    @Override
    public List<? extends Callback<?>> getChangedProperies(DiaryRecipient entity) {
        List<Callback<?>> changedProperties = new ArrayList<Callback<?>>();
        List<String> changedPropertyNames = entity.getPropertyChangeTracker().getChangedPropertyNames();
        // Walking getProperties keeps the entity's property order, and a changed name without a
        // matching key is dropped; changed names [recipientUid] over diaryUid, id, recipientUid
        // yield only the recipientUid property.
        for (Callback<?> property : entity.getProperties()) {
            if (changedPropertyNames.contains(property.getKey())) {
                changedProperties.add(property);
            }
        }
        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(DiaryRecipient entity) {
        entity.getPropertyChangeTracker().reset();
    }

    /**
     * Properties of entity DiaryRecipient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument matches the column order of createTable, and Id alone has true in the
         * fourth place.
         */
        public final static ColumnProperty DiaryUid = new ColumnProperty(0, Long.class, "diaryUid", false, "DIARY_UID");
        public final static ColumnProperty Id = new ColumnProperty(1, Long.class, "id", true, "_id");
        public final static ColumnProperty RecipientUid = new ColumnProperty(2, Long.class, "recipientUid", false, "RECIPIENT_UID");
    }
}
