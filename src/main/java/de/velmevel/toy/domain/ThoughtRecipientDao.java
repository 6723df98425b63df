/*
 * Maps ThoughtRecipient entities to THOUGHT_RECIPIENT rows and lists the recipients of one
 * thought. The key _id is the second column here, not the first. So readKey and readEntity find it
 * at offset + 1, and bindValues binds it as parameter 2. Entity fields are property wrappers, and
 * changes are reported from the entity's change tracker until resetChangedProperties clears it.
 * _queryThought_Recipients builds its query once and reruns it for each thought id.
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
 * DAO for table THOUGHT_RECIPIENT. Holds the recipients of a thought.
 */
public class ThoughtRecipientDao extends AbstractDao<ThoughtRecipient, Long> {

    public static final String TABLENAME = "THOUGHT_RECIPIENT";

    private DaoSession daoSession;
    /**
     * Built on the first call to _queryThought_Recipients and reused, with a new parameter, on
     * every later call.
     */
    private Query<ThoughtRecipient> thought_RecipientsQuery;

    public ThoughtRecipientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order thoughtUid, _id, recipientUid fixes the bind positions, the cursor
        // indexes and the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'THOUGHT_RECIPIENT' (" + //
                "'THOUGHT_UID' INTEGER, " + // 0: thoughtUid
                "'_id' INTEGER  PRIMARY KEY, " + // 1: id
                "'RECIPIENT_UID' INTEGER " + // 2: recipientUid
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THOUGHT_RECIPIENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ThoughtRecipient entity) {
        // Clearing first makes each null field write NULL rather than a value left from an earlier
        // use.
        stmt.clearBindings();
        Long thoughtUid = entity.thoughtUid.getValue();
        if (thoughtUid != null) {
            stmt.bindLong(1, thoughtUid);
        }
        Long id = entity.id.getValue();
        if (id != null) {
            // The key is parameter 2 because _id is the second column; if it is left NULL, SQLite
            // assigns the row id.
            stmt.bindLong(2, id);
        }
        Long recipientUid = entity.recipientUid.getValue();
        if (recipientUid != null) {
            stmt.bindLong(3, recipientUid);
        }
    }

    @Override
    public void attachEntity(ThoughtRecipient entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1, the _id column, not from offset + 0.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    @Override
    public ThoughtRecipient readEntity(Cursor cursor, int offset) {
        ThoughtRecipient entity = new ThoughtRecipient();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThoughtRecipient entity, int offset) {
        // Positions follow createTable: thoughtUid at the offset, id at offset + 1 and
        // recipientUid at offset + 2.
        entity.thoughtUid.setInitialValue(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.id.setInitialValue(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.recipientUid.setInitialValue(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ThoughtRecipient entity, long rowId) {
        // Writes the assigned row id into id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ThoughtRecipient entity) {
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
    public boolean isAttached(ThoughtRecipient entity) {
        // Attached means the entity holds a session.
        return entity.daoSession != null;
    }

    /** Internal query to resolve the "recipients" to-many relationship of Thought. */
    public List<ThoughtRecipient> _queryThought_Recipients(Long thoughtUid) {
        // The lock keeps two threads from both building the shared query; the thoughtUid passed to
        // eq only seeds the first build.
        synchronized (this) {
            if (thought_RecipientsQuery == null) {
                QueryBuilder<ThoughtRecipient> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ThoughtUid.eq(thoughtUid));
                thought_RecipientsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query this thread can use, and setParameter(0, ...) replaces
        // the seeded value. If the first call built the query for thought 5, a later call for
        // thought 9 sets parameter 0 to 9 and lists that thought's recipients.
        Query<ThoughtRecipient> query = thought_RecipientsQuery.forCurrentThread();
        query.setParameter(0, thoughtUid);
        return query.list();
    }

    @Override
    public List<? extends Callback<?>> getChangedProperies(ThoughtRecipient entity) {
        // Keeps, in the entity's property order, each property whose key the change tracker lists;
        // the list is empty when nothing changed.
        List<Callback<?>> changedProperties = new ArrayList<Callback<?>>();
        List<String> changedPropertyNames = entity.getPropertyChangeTracker().getChangedPropertyNames();
        for (Callback<?> property : entity.getProperties()) {
            if (changedPropertyNames.contains(property.getKey())) {
                changedProperties.add(property);
            }
        }
        return changedProperties;
    }

    @Override
    protected void resetChangedProperties(ThoughtRecipient entity) {
        // Clears the tracker so that later reports start from this point.
        entity.getPropertyChangeTracker().reset();
    }

    /**
     * Properties of entity ThoughtRecipient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ThoughtUid is index 0 and Id, the key, is index 1, matching createTable.
         */
        public final static ColumnProperty ThoughtUid = new ColumnProperty(0, Long.class, "thoughtUid", false, "THOUGHT_UID");
        public final static ColumnProperty Id = new ColumnProperty(1, Long.class, "id", true, "_id");
        public final static ColumnProperty RecipientUid = new ColumnProperty(2, Long.class, "recipientUid", false, "RECIPIENT_UID");
    }
}
