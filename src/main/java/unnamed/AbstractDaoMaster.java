package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database, the schema version and one DaoConfig per registered DAO class; sessions are
 * built from these configs.
 */
public abstract class AbstractDaoMaster {

	protected final SQLiteDatabase db;
	protected final int schemaVersion;
	protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

	public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
		this.db = db;
		this.schemaVersion = schemaVersion;
		daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
	}

	protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
		daoConfigMap.put(daoClass, new DaoConfig(db, daoClass));
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public abstract DaoSession2 newSession();

	public abstract DaoSession2 newSession(SessionType type);
}
