/*
 * Wraps greenDAO's DAO so that every insert, update and delete runs inside a transaction of the
 * DaoSession2 session, which may be nested in an outer one. Inserts and updates only note their
 * entities in two per-DAO collections. When a session transaction ends, takeSessionTxEvents drains
 * those collections into a task that resets the entities' change trackers and then fires the
 * events. Deletes fire their events right after their own transaction ends, without that deferral.
 * Listeners added through addPropertyChangeListenerStdProperties receive only the event names in
 * STD_PROPERTIES.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * greenDAO's AbstractDao with change events. Every write runs in a session transaction
 * (DaoSession2); inserted and updated entities are collected and, once the outermost session
 * transaction succeeded, reported to the listeners of getPropertyChangeSupport() as "INSERT" /
 * "UPDATE" (one entity each), "INSERT_LIST" / "UPDATE_LIST" (the list) and
 * "MAP_ENTITY_2_UPDATED_PROPERTIES" (entity to its changed properties). Deletes report "DELETED"
 * (entity) and "DELETED_LIST" (list).
 */
public abstract class AbstractDao<T, K> extends de.greenrobot.dao.AbstractDao<T, K> implements Dao<T, K> {

	/**
	 * "INSERT", "UPDATE" and "UPDATE_LIST" are not listed, so std-property listeners miss those
	 * and must register for them by name.
	 */
	private static final String[] STD_PROPERTIES = { "MAP_ENTITY_2_UPDATED_PROPERTIES", "DELETED", "DELETED_LIST", "INSERT_LIST" };

	protected final DaoConfig config;
	protected final DaoSession2 session;
	/**
	 * May be null, so every use below checks it first.
	 */
	protected EntityIdentityScope<K, T> identityScope;
	protected SqlStatements statements;

	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * Events have this DAO as source; getPropertyChangeSupport exposes it for listeners on any
	 * event name.
	 */
	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/** Entities inserted in the running session transaction. */
	protected final List<T> entitiesInsertInSessionTx = new ArrayList<T>();
	/** Entities updated in the running session transaction, with their changed properties. */
	protected final Map<T, List<String>> entitiesUpdateInSessionTx = new IdentityHashMap<T, List<String>>();

	public AbstractDao(DaoConfig config) {
		this(config, null);
	}

	@SuppressWarnings("unchecked")
	public AbstractDao(DaoConfig config, DaoSession2 session) {
		super(config.greenConfig, session);
		this.config = config;
		this.session = session;
		// Unchecked cast of the config's scope; it is also read through super's constructor from
		// greenConfig.
		this.identityScope = (EntityIdentityScope<K, T>) config.getIdentityScope();
		this.statements = config.statements;
		// The base class gets the same statements, so its update paths and this class's insert and
		// delete paths share one set of prepared statements.
		super.statements = config.statements;
	}

	/** The properties whose values changed since the last reset of the entity's change tracker. */
	@SuppressWarnings("rawtypes")
	public abstract List getChangedProperies(T entity);

	protected abstract void resetChangedProperties(T entity);

	public abstract boolean isAttached(T entity);

	@Override
	public DaoSession2 getSession() {
		return session;
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	@Override
	public void addPropertyChangeListenerStdProperties(PropertyChangeListener listener) {
		for (String property : STD_PROPERTIES) {
			propertyChangeSupport.addPropertyChangeListener(property, listener);
		}
	}

	@Override
	public void removePropertyChangeListenerStdProperties(PropertyChangeListener listener) {
		for (String property : STD_PROPERTIES) {
			propertyChangeSupport.removePropertyChangeListener(property, listener);
		}
	}

	public List<T> getEntitiesInsertInSessionTx() {
		return entitiesInsertInSessionTx;
	}

	public SqlStatements getStatements() {
		return statements;
	}

	@Override
	public long insert(T entity) {
		return executeInsert(entity, statements.getInsertStatement());
	}

	@Override
	public long insertOrReplace(T entity) {
		return executeInsert(entity, statements.getInsertOrReplaceStatement());
	}

	@Override
	public void insertInTx(Iterable<T> entities, boolean setPrimaryKey) {
		executeInsertInTx(statements.getInsertStatement(), entities, setPrimaryKey);
	}

	@Override
	public void insertOrReplaceInTx(Iterable<T> entities, boolean setPrimaryKey) {
		executeInsertInTx(statements.getInsertOrReplaceStatement(), entities, setPrimaryKey);
	}

	/**
	 * The whole batch commits or fails as one session transaction; an exception skips
	 * setTransactionSuccessful, so endTransaction ends it as failed.
	 */
	protected void executeInsertInTx(SQLiteStatement stmt, Iterable<T> entities, boolean setKeyAndAttach) {
		session.beginTransaction();
		try {
			// Prepared statements are shared, so binding and executing must not interleave across
			// threads.
			synchronized (stmt) {
				if (identityScope != null) {
					// The scope stays locked for the whole loop, which is why
					// updateKeyAfterInsertAndAttach is called with lock false.
					identityScope.lock();
				}
				try {
					for (T entity : entities) {
						// Decided before executing, because a successful insert gives the entity a
						// key and attaches it. Example: an attached entity with key 5 passed to
						// insertOrReplaceInTx counts as an update and is noted with its changed
						// properties.
						boolean isInsert = getKey(entity) == null || !isAttached(entity);
						bindValues(stmt, entity);
						if (setKeyAndAttach) {
							long rowId = stmt.executeInsert();
							updateKeyAfterInsertAndAttach(entity, rowId, false);
						} else {
							// Without setKeyAndAttach the entity gets no key and is not attached
							// to the identity scope.
							stmt.execute();
						}
						addToSessionTx(entity, isInsert);
					}
				} finally {
					if (identityScope != null) {
						identityScope.unlock();
					}
				}
			}
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
	}

	protected long executeInsert(T entity, SQLiteStatement stmt) {
		// Taken before the insert for the same reason as in executeInsertInTx.
		boolean isInsert = getKey(entity) == null || !isAttached(entity);
		long rowId;
		session.beginTransaction();
		try {
			synchronized (stmt) {
				bindValues(stmt, entity);
				rowId = stmt.executeInsert();
			}
			// Called with lock true because this path never locks the identity scope itself.
			updateKeyAfterInsertAndAttach(entity, rowId, true);
			addToSessionTx(entity, isInsert);
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
		return rowId;
	}

	@Override
	protected void updateKeyAfterInsertAndAttach(T entity, long rowId, boolean lock) {
		super.updateKeyAfterInsertAndAttach(entity, rowId, lock);
	}

	@Override
	public void update(T entity) {
		session.beginTransaction();
		try {
			// greenDAO's update reaches updateInsideSynchronized, which notes the entity within
			// this session transaction.
			super.update(entity);
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
	}

	@Override
	public void updateInTx(Iterable<T> entities) {
		session.beginTransaction();
		try {
			super.updateInTx(entities);
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
	}

	@Override
	protected void updateInsideSynchronized(T entity, SQLiteStatement stmt, boolean lock) {
		super.updateInsideSynchronized(entity, stmt, lock);
		// Every greenDAO update path passes through here, so every updated entity is noted, even
		// one that was inserted earlier in the same transaction.
		addToSessionTx(entity, false);
	}

	@Override
	public void delete(T entity) {
		// getKeyVerified rejects an entity without a key. The event fires at once and is not
		// deferred to the outer transaction.
		deleteByKeyAndEvict(getKeyVerified(entity));
		propertyChangeSupport.firePropertyChange("DELETED", null, entity);
	}

	/** Fires "DELETED" when the entity of the key is held by this session. */
	@Override
	public void deleteByKey(K key) {
		// Looked up before deleting, because deleteByKeyAndEvict removes the key from the identity
		// scope.
		T entity = identityScope != null ? identityScope.get(key) : null;
		deleteByKeyAndEvict(key);
		if (entity != null) {
			propertyChangeSupport.firePropertyChange("DELETED", null, entity);
		}
	}

	private void deleteByKeyAndEvict(K key) {
		assertSinglePk();
		SQLiteStatement stmt = statements.getDeleteStatement();
		session.beginTransaction();
		try {
			synchronized (stmt) {
				deleteByKeyInsideSynchronized(key, stmt);
			}
			session.setTransactionSuccessful();
		} finally {
			session.endTransaction();
		}
		// Eviction happens only after the transaction ended without an exception.
		if (identityScope != null) {
			identityScope.remove(key);
		}
	}

	protected void deleteByKeyInsideSynchronized(K key, SQLiteStatement stmt) {
		// Long keys bind as integers and any other key binds as its string form; a null key throws
		// before the statement runs.
		if (key instanceof Long) {
			stmt.bindLong(1, (Long) key);
		} else if (key == null) {
			throw new DaoException("Cannot delete entity, key is null");
		} else {
			stmt.bindString(1, key.toString());
		}
		stmt.execute();
	}

	@Override
	public void deleteInTx(Iterable<T> entities) {
		deleteInTxInternal(entities, null);
	}

	@Override
	public void deleteByKeyInTx(Iterable<K> keys) {
		deleteInTxInternal(null, keys);
	}

	protected void deleteInTxInternal(Iterable<T> entities, Iterable<K> keys) {
		assertSinglePk();
		SQLiteStatement stmt = statements.getDeleteStatement();
		// Keys are evicted only after the transaction is marked successful.
		List<K> keysToRemoveFromIdentityScope = new ArrayList<K>();
		List<T> deletedList = new ArrayList<T>();
		session.beginTransaction();
		try {
			synchronized (stmt) {
				if (identityScope != null) {
					identityScope.lock();
				}
				try {
					if (entities != null) {
						for (T entity : entities) {
							K key = getKeyVerified(entity);
							deleteByKeyInsideSynchronized(key, stmt);
							keysToRemoveFromIdentityScope.add(key);
							deletedList.add(entity);
						}
					}
					if (keys != null) {
						for (K key : keys) {
							// A key deleted whose entity is not cached in the identity scope still
							// deletes its row but is left out of the event list.
							T entity = identityScope != null ? identityScope.get(key) : null;
							deleteByKeyInsideSynchronized(key, stmt);
							keysToRemoveFromIdentityScope.add(key);
							if (entity != null) {
								deletedList.add(entity);
							}
						}
					}
				} finally {
					if (identityScope != null) {
						identityScope.unlock();
					}
				}
			}
			session.setTransactionSuccessful();
			if (identityScope != null) {
				identityScope.removeAll(keysToRemoveFromIdentityScope);
			}
		} finally {
			session.endTransaction();
		}
		// No event is fired when no deleted entity object is known.
		if (!deletedList.isEmpty()) {
			propertyChangeSupport.firePropertyChange("DELETED_LIST", null, deletedList);
		}
	}

	@Override
	protected List<T> loadAllAndCloseCursor(Cursor cursor) {
		return super.loadAllAndCloseCursor(cursor);
	}

	@Override
	protected T loadUniqueAndCloseCursor(Cursor cursor) {
		return super.loadUniqueAndCloseCursor(cursor);
	}

	/**
	 * Notes the entity for the events at the end of the session transaction: an insert once, an
	 * update with its changed property names.
	 */
	@SuppressWarnings("unchecked")
	protected void addToSessionTx(T entity, boolean isInsert) {
		if (isInsert) {
			// Duplicates are checked with equals, so an entity inserted twice in one transaction
			// is reported once.
			if (!entitiesInsertInSessionTx.contains(entity)) {
				entitiesInsertInSessionTx.add(entity);
			}
		} else {
			// Property names from repeated updates of the same instance are appended to one list.
			List<String> changedProperties = entitiesUpdateInSessionTx.get(entity);
			if (changedProperties == null) {
				changedProperties = new ExtendedList<String>();
				entitiesUpdateInSessionTx.put(entity, changedProperties);
			}
			changedProperties.addAll(getChangedProperies(entity));
		}
	}

	/**
	 * Takes the entities noted in the ending session transaction. When it was successful, the
	 * returned task resets their change trackers and fires the events; else it is null.
	 */
	Runnable takeSessionTxEvents(boolean successful) {
		// With nothing noted the result is null, whether or not the transaction succeeded.
		if (entitiesInsertInSessionTx.isEmpty() && entitiesUpdateInSessionTx.isEmpty()) {
			return null;
		}
		final List<T> insertedList = new ArrayList<T>(entitiesInsertInSessionTx);
		final Map<T, List<String>> updatedMap = new HashMap<T, List<String>>(entitiesUpdateInSessionTx);
		// The collections are cleared even on failure, so entities noted in a failed transaction
		// are dropped without events.
		entitiesInsertInSessionTx.clear();
		entitiesUpdateInSessionTx.clear();
		if (!successful) {
			return null;
		}
		return new Runnable() {
			@Override
			public void run() {
				// Change trackers are reset before any event fires; the changed names stay
				// available to listeners only through updatedMap.
				for (T entity : insertedList) {
					resetChangedProperties(entity);
				}
				for (T entity : updatedMap.keySet()) {
					resetChangedProperties(entity);
				}
				// The order is each INSERT, then INSERT_LIST, then each UPDATE, UPDATE_LIST and
				// the map. An entity inserted and then updated in one transaction appears in both
				// groups.
				if (!insertedList.isEmpty()) {
					for (T entity : insertedList) {
						propertyChangeSupport.firePropertyChange("INSERT", null, entity);
					}
					propertyChangeSupport.firePropertyChange("INSERT_LIST", null, insertedList);
				}
				if (!updatedMap.isEmpty()) {
					List<T> updatedList = new ArrayList<T>(updatedMap.keySet());
					for (T entity : updatedList) {
						propertyChangeSupport.firePropertyChange("UPDATE", null, entity);
					}
					propertyChangeSupport.firePropertyChange("UPDATE_LIST", null, updatedList);
					propertyChangeSupport.firePropertyChange("MAP_ENTITY_2_UPDATED_PROPERTIES", null, updatedMap);
				}
			}
		};
	}
}
