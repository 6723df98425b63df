package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * greenDAO's AbstractDaoSession with session transactions: they nest, and when the outermost one
 * ends, the DAOs fire the change events collected in it (only if every level was successful).
 * getDao returns null for an entity class without DAO.
 */
public abstract class DaoSession2 extends AbstractDaoSession {

	private final SQLiteDatabase db;
	private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<Class<?>, AbstractDao<?, ?>>();
	/**
	 * Per thread (as the database's transactions): one entry per open session transaction level,
	 * true once it was marked successful; the first entry tells whether an inner level failed.
	 */
	private final ThreadLocal<LinkedList<Boolean>> txLevels = new ThreadLocal<LinkedList<Boolean>>() {
		@Override
		protected LinkedList<Boolean> initialValue() {
			return new LinkedList<Boolean>();
		}
	};
	private final ThreadLocal<Boolean> txFailed = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	public DaoSession2(SQLiteDatabase db) {
		super(db);
		this.db = db;
	}

	/** Clears the identity scopes of the session's DAOs. */
	public abstract void clear();

	@Override
	protected <T> void registerDao(Class<T> entityClass, de.greenrobot.dao.AbstractDao<T, ?> dao) {
		super.registerDao(entityClass, dao);
		entityToDao.put(entityClass, (AbstractDao<?, ?>) dao);
	}

	@Override
	public AbstractDao<?, ?> getDao(Class<? extends Object> entityClass) {
		return entityToDao.get(entityClass);
	}

	/** True while a session transaction is open. */
	public boolean inTransaction() {
		return !txLevels.get().isEmpty();
	}

	public void beginTransaction() {
		db.beginTransaction();
		txLevels.get().push(Boolean.FALSE);
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
		LinkedList<Boolean> levels = txLevels.get();
		if (!levels.isEmpty()) {
			levels.set(0, Boolean.TRUE);
		}
	}

	public void endTransaction() {
		List<Runnable> events = null;
		LinkedList<Boolean> levels = txLevels.get();
		if (!levels.isEmpty()) {
			if (!levels.pop()) {
				txFailed.set(Boolean.TRUE);
			}
			if (levels.isEmpty()) {
				boolean successful = !txFailed.get();
				txFailed.set(Boolean.FALSE);
				events = new ArrayList<Runnable>();
				for (AbstractDao<?, ?> dao : entityToDao.values()) {
					Runnable r = dao.takeSessionTxEvents(successful);
					if (r != null) {
						events.add(r);
					}
				}
			}
		}
		db.endTransaction();
		if (events != null) {
			for (Runnable r : events) {
				r.run();
			}
		}
	}

	@Override
	public void runInTx(Runnable runnable) {
		beginTransaction();
		try {
			runnable.run();
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	@Override
	public <V> V callInTx(Callable<V> callable) throws Exception {
		beginTransaction();
		try {
			V result = callable.call();
			setTransactionSuccessful();
			return result;
		} finally {
			endTransaction();
		}
	}
}
