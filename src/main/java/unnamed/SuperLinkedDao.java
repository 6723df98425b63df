/*
 * A shared base for DAOs whose entities span a class hierarchy in which each level has its own
 * table. A subclass DAO reaches its parent through getSuperDao() when hasSuperDao is set, and
 * inserts, updates and deletes also act on the super level. Inserts go through
 * executeInsertWithSuperDaoIfAvailable, which first inserts the entity through the DAO of its Java
 * superclass and binds the returned row id into its own row. Inside a transaction, inserted and
 * updated entities are recorded in entitiesInsertInSessionTx and entitiesUpdateInSessionTx along
 * with their changed property names; outside one, update events are fired immediately.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract common class of all DAOs whose entities are linked to a super class DAO or to children DAOs.
 */

public abstract class SuperLinkedDao<T, K> extends AbstractDao<T, K> {

  /**
   * True for subclass DAOs. When it is set, deleteAll and deleteByKeyInsideSynchronized also act
   * on getSuperDao(), which must then be non-null.
   */
  protected boolean hasSuperDao;
  protected final Logger log = Logger.getLogger(getClass());
  protected abstract ParentDao<? super T, K> getSuperDao();

  protected boolean hasChildrenDaos = false;

  public SuperLinkedDao(DaoConfig config, DaoSession2 session) {
		super(config, session);
	}

	
	@Override
	public void deleteAll() {
    // Rows are loaded before deletion only when a listener wants DELETED_LIST, because the event
    // carries the entities and the rows are gone afterwards.
    List<T> deletedList = null;
    if (propertyChangeSupport.hasListeners("DELETED_LIST")) {
      deletedList = loadAll();
    }
		if (!db.isDbLockedByCurrentThread()) {
			session.beginTransaction();
			try {
        // The super level first removes rows whose CLAZZ matches this entity class, and then this
        // DAO's own table is emptied.
        if (hasSuperDao)
        getSuperDao().deleteAllByClass(getEntityClass());
        db.execSQL("DELETE FROM '" + config.tablename+"'");
				session.setTransactionSuccessful();
			} finally {
				session.endTransaction();
			}
		} else {
      if (hasSuperDao)
      getSuperDao().deleteAllByClass(getEntityClass());
      db.execSQL("DELETE FROM '" + config.tablename+"'");
		}
		db.execSQL("DELETE FROM '" + config.tablename+"'");
		// The whole identity scope is cleared, not only entries of this class.
		if (identityScope != null) {
			identityScope.clear();
		}
    // The event fires only for a non-empty list, after all rows are gone.
    if (deletedList != null && deletedList.size()>0 && propertyChangeSupport.hasListeners("DELETED_LIST")) {
      propertyChangeSupport.firePropertyChange("DELETED_LIST", null, deletedList);
    }
	}


  protected abstract Class<T> getEntityClass();


  @Override
  public T loadByRowId(long rowId) {
    throw new IllegalAccessError("NOT YET IMPL");
  }

  @Override
  public List<T> queryRaw(String where, String... selectionArgs) {
    // If the DAO's select SQL already contains WHERE, every WHERE in the caller's clause becomes
    // an AND group so the two conditions combine. For example, " WHERE T.CLAZZ='x'" becomes "  AND
    // ( T.CLAZZ='x')".
    if (this.statements.getSelectSql().contains("WHERE") && where.contains("WHERE")) {
      where = where.replace("WHERE", " AND (");
      where+=")";
    }
    return super.queryRaw(where, selectionArgs);
  }

  /**
   * Passes the clause straight to the inherited queryRaw, without the WHERE rewriting.
   */
  public List<T> super_queryRaw(String where, String... selectionArgs) {
    return super.queryRaw(where, selectionArgs);
  }

  @Override
  public void refresh(T entity) {
    throw new IllegalAccessError("NOT YET IMPL");
  }


  @Override
  protected void executeInsertInTx(SQLiteStatement stmt, Iterable<T> entities, boolean setKeyAndAttach) {

    // Listeners are checked once up front; if none of the four events has a listener, the
    // classification loop is skipped and both lists stay empty.
    boolean listenerUpdate = propertyChangeSupport.hasListeners("UPDATE");
    boolean listenerUpdateList = propertyChangeSupport.hasListeners("UPDATE_LIST");
    boolean listenerInsert = propertyChangeSupport.hasListeners("INSERT");
    boolean listenerInsertList = propertyChangeSupport.hasListeners("INSERT_LIST");

    List<T> updatedList = new ArrayList<T>();
    List<T> insertedList = new ArrayList<T>();

    if (listenerUpdate || listenerUpdateList || listenerInsert || listenerInsertList) {
      for (T e : entities) {
        getKey(e);
        boolean insert = false;
        // An entity counts as inserted when it has no key or is not attached, judged before any
        // row is written. For example, a new entity with a null key goes to insertedList, and an
        // attached, loaded one goes to updatedList.
        if (getKey(e) == null || !isAttached(e)) {
          insert = true;
        }

        if (insert && (listenerInsert || listenerInsertList)) {
          insertedList.add(e);
        }

        if (!insert && (listenerUpdate || listenerUpdateList)) {
          updatedList.add(e);
        }
      }
    }

    session.beginTransaction();
    try {
      synchronized (stmt) {
        if (identityScope != null) {
          identityScope.lock();
        }
        try {
          for (T entity : entities) {
            long rowId = executeInsertWithSuperDaoIfAvailable(entity, stmt);
            if (setKeyAndAttach) {
              updateKeyAfterInsertAndAttach(entity, rowId, false);
            }
          }
        } finally {
          if (identityScope != null) {
            identityScope.unlock();
          }
        }
      }
      // The collected entities are fired by the session when its outermost transaction succeeds.
      for (T e : insertedList) {
        addToSessionTx(e, true);
      }
      for (T e : updatedList) {
        addToSessionTx(e, false);
      }
      session.setTransactionSuccessful();
    } finally {
      session.endTransaction();
    }
  }

  @Override
  protected long executeInsert(T entity, SQLiteStatement stmt) {
    // An insert outside a transaction is only logged, not refused.
    if (!db.inTransaction()) {
      log.fatal("executeInsert: entity is inserted outside of transaction entity: "+entity);
      if (log.debugOn) {
        log.debugStackTrace("updateInsideSynchronized stack: ");
      }
    }

    // Computed before the row is written, from the entity's state at call time.
    boolean isInsert = getKey(entity) == null || !isAttached(entity);
    long rowId;
    // If this thread already holds the database lock, the insert joins the running transaction;
    // otherwise it opens a transaction of its own. Both branches keep the same bookkeeping: an
    // entity is recorded as inserted at most once per transaction, while repeated updates add
    // their changed property names to that entity's list.
    if (db.isDbLockedByCurrentThread()) {
      rowId = executeInsertWithSuperDaoIfAvailable(entity, stmt);
      updateKeyAfterInsertAndAttach(entity, rowId, true);
      if (isInsert && !entitiesInsertInSessionTx.contains(entity)) {
        // only one insert per TX -> can be multiple updates
        entitiesInsertInSessionTx.add(entity);
      } else if (!isInsert) {
        List<String> changedProperties = entitiesUpdateInSessionTx.get(entity);
        if (changedProperties==null) {
          changedProperties = new ExtendedList<String>();
          entitiesUpdateInSessionTx.put(entity, changedProperties);
        }
        changedProperties.addAll(getChangedProperies(entity));
      }
    } else {
      session.beginTransaction();
      try {
        rowId = executeInsertWithSuperDaoIfAvailable(entity, stmt);
        updateKeyAfterInsertAndAttach(entity, rowId, true);
        if (isInsert && !entitiesInsertInSessionTx.contains(entity)) {
          // only one insert per TX -> can be multiple updates
          entitiesInsertInSessionTx.add(entity);
        } else if (!isInsert) {
          List<String> changedProperties = entitiesUpdateInSessionTx.get(entity);
          if (changedProperties==null) {
            changedProperties = new ExtendedList<String>();
            entitiesUpdateInSessionTx.put(entity, changedProperties);
          }
          changedProperties.addAll(getChangedProperies(entity));
        }
        session.setTransactionSuccessful();
      } finally {
        session.endTransaction();
      }
    }
    return rowId;
  }

  @Override
  protected void deleteByKeyInsideSynchronized(K key, SQLiteStatement stmt) {
    if (key instanceof Long) {
      stmt.bindLong(1, (Long) key);
    } else if (key == null) {
      throw new DaoException("Cannot delete entity, key is null");
    } else {
      stmt.bindString(1, key.toString());
    }
    stmt.execute();

    // The super row is removed under the same key, which relies on both levels sharing key values.
    if (hasSuperDao) {
      // the super dao deletes its own row with its own delete statement
      getSuperDao().deleteByKeyInsideSynchronized(key, getSuperDao().statements.getDeleteStatement());
    }
  }

  protected <TSUPER> void _updateInsideSynchronized(T entity, SQLiteStatement stmt, boolean setKeyAndAttach) {
    // As in executeInsert, a call outside a transaction is only logged.
    if (!db.inTransaction()) {
      log.fatal("updateInsideSynchronized: entity is updated outside of transaction entity: "+entity);
      if (log.debugOn) {
        log.debugStackTrace("updateInsideSynchronized stacke");
      }
    }
    // The DAO of the Java superclass, if the session has one other than this DAO, updates its
    // columns first with its own update statement. Because that call recurses, the topmost level
    // writes first.
    if (entity.getClass().getSuperclass() != Object.class) {
      AbstractDao superClassDao = session.getDao(entity.getClass().getSuperclass());
      if (superClassDao != null && superClassDao != this) {
        // update super class
        superClassDao.updateInsideSynchronized(entity, superClassDao.statements.getUpdateStatement(), setKeyAndAttach);
      }
    }
    bindValues(stmt, entity);
    // The key is bound after all property columns; for example, with 5 properties it goes to index
    // 6, the update's key placeholder.
    int index = config.properties.length + 1;
    K key = getKey(entity);
    if (key instanceof Long) {
      stmt.bindLong(index, (Long) key);
    } else if (key == null) {
      throw new DaoException("Cannot update entity without key - was it inserted before?");
    } else {
      stmt.bindString(index, key.toString());
    }
    stmt.execute();

    attachEntity(key, entity, setKeyAndAttach);

      // Outside a transaction, the UPDATE, UPDATE_LIST and MAP_ENTITY_2_UPDATED_PROPERTIES events
      // fire immediately, and UPDATE_LIST is built and fired even without a listener. Inside a
      // transaction, the changed property names are merged into entitiesUpdateInSessionTx instead.
      if (!db.inTransaction()) {
        if (propertyChangeSupport.hasListeners("UPDATE")) {
          propertyChangeSupport.firePropertyChange("UPDATE", null, entity);
        }
        List<T> updatedList = new ArrayList<T>();
        updatedList.add(entity);
        propertyChangeSupport.firePropertyChange("UPDATE_LIST", null, updatedList);
        // propagate the changed properties to the property listeners
        List<String> lastUpdatedProperties = new ExtendedList<String>();
        lastUpdatedProperties.addAll(getChangedProperies(entity));
        Map<T, List<String>> updatedMap = new HashMap<T, List<String>>();
        updatedMap.put(entity, lastUpdatedProperties);
        propertyChangeSupport.firePropertyChange("MAP_ENTITY_2_UPDATED_PROPERTIES", null, updatedMap);
      } else {
        List<String> changedProperties = entitiesUpdateInSessionTx.get(entity);
        if (changedProperties==null) {
          changedProperties = new ExtendedList<String>();
          entitiesUpdateInSessionTx.put(entity, changedProperties);
        }
        changedProperties.addAll(getChangedProperies(entity));
      }
  }

  @Override
  protected void updateInsideSynchronized(T entity, SQLiteStatement stmt, boolean setKeyAndAttach) {
    _updateInsideSynchronized(entity, stmt, setKeyAndAttach);
  }

  /**
   * Resolves the DAO by the entity's runtime superclass rather than by getSuperDao(); ParentDao
   * overrides this to return null.
   */
  protected <TSUPER> AbstractDao<TSUPER,?> getSuperClassDao(T entity) {
    return (AbstractDao<TSUPER,?>) session.getDao(entity.getClass().getSuperclass());
  }

  /**
   * The superclass DAO inserts first, using its insert statement if stmt is this DAO's insert
   * statement and its insert-or-replace statement otherwise. Its row id is bound at index
   * getProperties().length, the last property column. If the superclass is Object or has no other
   * DAO, no super row is written and that column keeps what bindValues set.
   */
  protected <TSUPER> long executeInsertWithSuperDaoIfAvailable(T entity, SQLiteStatement stmt) {

    Long superRowId = null;
    if (entity.getClass().getSuperclass()!=Object.class) {
      AbstractDao superClassDao = getSuperClassDao(entity);
      if (superClassDao != null && superClassDao!=this) {
        superRowId = superClassDao.executeInsert(entity,
          stmt==statements.getInsertStatement() ? superClassDao.statements.getInsertStatement() : superClassDao.statements.getInsertOrReplaceStatement());
      }
    }

    long result;
    // Binding and executing happen under the statement's monitor, so another thread cannot rebind
    // the shared statement between the two steps.
    synchronized (stmt) {
      this.bindValues(stmt, entity);
      if (superRowId != null) {
        stmt.bindLong(getProperties().length, superRowId);
      }
      result = stmt.executeInsert();
    }
    return result;
  }

}
