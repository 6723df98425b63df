/*
 * Sets up the SQLite schema for fourteen entity tables and hands out sessions over it. The static
 * createAllTables and dropAllTables call each DAO's table helper in the same fixed order.
 * OpenHelper runs the create step on a fresh database, and DevOpenHelper answers a version change
 * by dropping and recreating everything. A DaoMaster instance registers every DAO class with its
 * base class, then passes its db and daoConfigMap to each DaoSession it creates.
 */
package de.velmevel.toy.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import unnamed.AbstractDaoMaster;
import unnamed.SessionType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to SQLiteOpenHelper as the database version: if the device stores 14, Android calls
     * onUpgrade(db, 14, 15) on open, and with no database it calls onCreate instead.
     */
    public static final int SCHEMA_VERSION = 15;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A new entity's DAO must be added here, in dropAllTables, in the constructor below and in
        // DaoSession, or its table or session DAO will be missing.
        UserDao.createTable(db, ifNotExists);
        FriendshipDao.createTable(db, ifNotExists);
        ThoughtDao.createTable(db, ifNotExists);
        ThoughtRecipientDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        DiaryDao.createTable(db, ifNotExists);
        DiaryEntryDao.createTable(db, ifNotExists);
        DiaryRecipientDao.createTable(db, ifNotExists);
        DocDao.createTable(db, ifNotExists);
        DocRuleDao.createTable(db, ifNotExists);
        MailDocDao.createTable(db, ifNotExists);
        ViewControllerDocDao.createTable(db, ifNotExists);
        WebDocDao.createTable(db, ifNotExists);
        HelpViewDocDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // DevOpenHelper passes true, letting the drop run against an older schema that lacks some
        // of these tables.
        UserDao.dropTable(db, ifExists);
        FriendshipDao.dropTable(db, ifExists);
        ThoughtDao.dropTable(db, ifExists);
        ThoughtRecipientDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        DiaryDao.dropTable(db, ifExists);
        DiaryEntryDao.dropTable(db, ifExists);
        DiaryRecipientDao.dropTable(db, ifExists);
        DocDao.dropTable(db, ifExists);
        DocRuleDao.dropTable(db, ifExists);
        MailDocDao.dropTable(db, ifExists);
        ViewControllerDocDao.dropTable(db, ifExists);
        WebDocDao.dropTable(db, ifExists);
        HelpViewDocDao.dropTable(db, ifExists);
    }

    /** Creates all tables when the database is first created. */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        /**
         * Always passes SCHEMA_VERSION, so callers cannot pick another version; onUpgrade is left
         * unimplemented here, so a concrete subclass such as DevOpenHelper must supply it.
         */
        public OpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only when the database is first created,
            // before any of these tables exist.
            DaoMaster.createAllTables(db, false);
        }
    }
    
    /**
     * WARNING: Drops all tables on upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in every table is lost: with oldVersion 14 and newVersion 15 the log reads
            // "from version 14 to 15" and the database comes back empty.
            dropAllTables(db, true);
            // Reuses the first-install path so the recreated schema matches a fresh database.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class gets the same SCHEMA_VERSION as the helpers; DaoSession expects
        // daoConfigMap to hold an entry for each class registered below.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(FriendshipDao.class);
        registerDaoClass(ThoughtDao.class);
        registerDaoClass(ThoughtRecipientDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(DiaryDao.class);
        registerDaoClass(DiaryEntryDao.class);
        registerDaoClass(DiaryRecipientDao.class);
        registerDaoClass(DocDao.class);
        registerDaoClass(DocRuleDao.class);
        registerDaoClass(MailDocDao.class);
        registerDaoClass(ViewControllerDocDao.class);
        registerDaoClass(WebDocDao.class);
        registerDaoClass(HelpViewDocDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses SessionType.Session for every DAO of the new session; each call builds a separate
        // DaoSession over the same db.
        return new DaoSession(db, SessionType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(SessionType type) {
        // The caller's type is applied by DaoSession to each of its fourteen DAO configs.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
