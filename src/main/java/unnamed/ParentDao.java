/*
 * A base DAO for the root of an entity class hierarchy; its table has a CLAZZ column naming the
 * concrete class of each row. Operations on one entity or key (insert, load, deleteByKey, the
 * per-item deletes) find the session's DAO for the entity's runtime class, or for the class name
 * read from the key's row, and hand the work to that DAO when it is not this one. Bulk operations
 * (loadAll, deleteAll) visit every child DAO first and then handle this DAO's own rows. Call
 * init() after construction so that this DAO hears its children's property change events;
 * propertyChange then keeps this DAO's identity scope in step and relays each event to this DAO's
 * own listeners.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A Base class for Entities with a "ParentDAO" providing a SuperDAO for inserting/querying these entities.
 * Entity can have subClasses.
 */
public abstract class ParentDao<T, K> extends SuperLinkedDao<T, K> implements PropertyChangeListener {

  /**
   * The config's statements narrowed to SqlStatements, which code here needs for getSelectByKeySql
   * and for the insert and delete statements.
   */
  protected SqlStatements statements;
  protected abstract List<SuperLinkedDao<?,K>> getChildrenDaos();
  protected boolean listeningForChildDaoChanges;
  protected final Logger log = Logger.getLogger(getClass());

  public ParentDao(DaoConfig config, DaoSession2 session) {
    super(config, session);

    // A config whose statements are not SqlStatements is rejected before this DAO can be used.
    if (config.statements instanceof SqlStatements) {
      this.statements = (SqlStatements)config.statements;
    } else {
      throw new IllegalArgumentException("config.statements must be of type "+SqlStatements.class+" but is: "+config.statements.getClass());
    }

    // Marks this DAO as the top of the chain: deleteAllByClass and the inherited delete code skip
    // getSuperDao(), which returns null here.
    hasSuperDao = false;
    hasChildrenDaos = true;
  }

  /**
   * Registers this DAO as a listener on each child's PropertyChangeSupport. It must run once the
   * children exist. A second call registers the listener again, so each event would be handled and
   * relayed twice.
   */
  public void init() {
    for (AbstractDao dao : getChildrenDaos()) {
      dao.getPropertyChangeSupport().addPropertyChangeListener(this);
    }
  }

  protected synchronized void checkIfPropListenerChildrenNeeded() {
  }

  /**
   * Handles changes from this daos children.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (log.debugOn) {
      log.debug("propertyChange: "+evt.getPropertyName()+
        " nv: "+evt.getNewValue()
      );
    }
    String property = evt.getPropertyName();
    Object newValue = evt.getNewValue();

    // maintain identity scope
    if (identityScope!=null) {
      // A single entity is expected for DELETED and INSERT, and a List of entities for
      // DELETED_LIST and INSERT_LIST. Other property names leave the scope untouched, and entities
      // with a null key are skipped.
      try {
        if ("DELETED".equals(property)) {
          K key = getKey((T)newValue);
          if (key != null) {
            identityScope.remove(key);
          }
        } else if ("DELETED_LIST".equals(property)) {
          List<T> entities = (List<T>) newValue;
          for (T entity : entities) {
            K key = getKey(entity);
            if (key != null) {
              identityScope.remove(key);
            }
          }
        } else if ("INSERT".equals(property)) {
          K key = getKey((T)newValue);
          if (key != null) {
            identityScope.put(key, (T)newValue);
          }
        } else if ("INSERT_LIST".equals(property)) {
          List<T> entities = (List<T>) newValue;
          for (T entity : entities) {
            K key = getKey(entity);
            if (key != null) {
              identityScope.put(key, entity);
            }
          }
        }
      } catch (Exception ex) {
        // A failed cast or getKey call is only logged, and the event is still relayed below.
        log.fatalException("propertyChange: Could not handle "+property+" nv:"+newValue+" for identityScope. ex: "+ex.getMessage(), (log.debugOn ? ex : null));
      }
    }

    // relay the event to the listeners of this dao
    getPropertyChangeSupport().firePropertyChange(property, evt.getOldValue(), newValue);
  }

  @Override
  public long insert(T entity) {
    // The session's DAO for the entity's runtime class, for example a subclass DAO, does the
    // insert when it is a different DAO; otherwise the inherited insert is used.
    AbstractDao dao = getSession().getDao(entity.getClass());
    if (dao != null && dao != this) {
      return dao.insert(entity);
    } else {
      return super.insert(entity);
    }
  }

  @Override
  public List<T> loadAll() {
    // Children's results come first, in getChildrenDaos order, followed by the rows whose CLAZZ is
    // exactly this DAO's entity class. The CLAZZ filter keeps rows of other classes in this table
    // from being loaded a second time.
    List<T> result = new ArrayList<T>();
    for (AbstractDao dao : getChildrenDaos()) {
      result.addAll(dao.loadAll());
    }
    // plus own load
    result.addAll(queryRaw(" WHERE T.CLAZZ='"+getEntityClass().getName()+"'"));
    return result;
  }


  @Override
  public T load(K key) {
    // delegate to the dao of the class stored with the key
    AbstractDao<? extends T, K> daoForKey = getDaoForKey(key);
    if (daoForKey != null && daoForKey!=this) {
      return (T) daoForKey.load(key);
    } else {
      return super.load(key);
    }
  }

  @Override
  protected <TSUPER> AbstractDao<TSUPER,?> getSuperClassDao(T entity) {
    // there is no other super dao!
    return null;
  }

  @Override
  protected void executeInsertInTx(SQLiteStatement stmt, Iterable<T> entities, boolean setKeyAndAttach) {
    // Each entity is inserted through the DAO of its runtime class when the session has one. That
    // DAO uses its own insert statement if stmt is this DAO's insert statement, and its
    // insert-or-replace statement for any other stmt. Entities without such a DAO are bound to
    // stmt directly. The finally blocks release the identity scope locks even when an insert
    // throws, and the transaction then ends without being marked successful.
    session.beginTransaction();
    try {
      synchronized (stmt) {
        if (identityScope != null) {
          identityScope.lock();
        }
        try {
          for (T entity : entities) {
            SuperLinkedDao dao = (SuperLinkedDao) getSession().getDao(entity.getClass());
            if (dao!=null) {
              if (dao.identityScope!=null) {
                dao.identityScope.lock();
              }
              try {
                // handle inheritance -> persist also to superclasses
                long rowId = dao.executeInsertWithSuperDaoIfAvailable(entity, stmt==statements.getInsertStatement() ? dao.statements.getInsertStatement() : dao.statements.getInsertOrReplaceStatement());
                if (setKeyAndAttach) {
                  dao.updateKeyAfterInsertAndAttach(entity, rowId, false);
                }
              } finally {
                if (dao.identityScope!=null) {
                  dao.identityScope.unlock();
                }
              }
            } else {
              bindValues(stmt, entity);
              if (setKeyAndAttach) {
                updateKeyAfterInsertAndAttach(entity, stmt.executeInsert(), false);
              } else {
                stmt.execute();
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
    } finally {
      session.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // If the current thread already holds the database lock, the deletes run inside the caller's
    // transaction. Otherwise they get a transaction of their own, so the children's rows and this
    // DAO's rows are removed together or not at all.
    if (!db.isDbLockedByCurrentThread()) {
      session.beginTransaction();
      try {
        for (AbstractDao dao : getChildrenDaos()) {
          dao.deleteAll();
        }
        super.deleteAll();
        session.setTransactionSuccessful();
      } finally {
        session.endTransaction();
      }
    } else {
      for (AbstractDao dao : getChildrenDaos()) {
        dao.deleteAll();
      }
      super.deleteAll();
    }
  }

  /**
   * Deletes all rows whose class column is "like" the name of the given class.
   */
  protected void deleteAllByClass(Class<?> clazz) {
    // Deletes the table rows first, then evicts from the identity scope only entities whose
    // runtime class equals clazz exactly.
    db.execSQL("DELETE FROM '"+config.tablename+"' WHERE CLAZZ LIKE '"+clazz.getName()+"'");
    if (identityScope!=null) {
      for (K k : identityScope.keys()) {
        T t = identityScope.get(k);
        if (t!=null && clazz.equals(t.getClass())) {
          identityScope.remove(k);
        }
      }
    }

    // The constructor sets hasSuperDao to false, so this step runs only if a subclass sets it back
    // to true.
    if (hasSuperDao) {
      getSuperDao().deleteAllByClass(clazz);
    }
  }

  /**
   * Returns the dao of the class stored with the given key, or null.
   */
  protected AbstractDao<? extends T,K> getDaoForKey(K key) {
    // select the class name of the row with the key
    String sql = statements.getSelectByKeySql();
    // The key is bound in its string form; for example, the key 42L becomes "42".
    final String []params = new String[]{key.toString()};
    Cursor c = db.rawQuery(sql, params);
    String className = null;
    // If there is no row, or CLAZZ is null, className stays null and the method returns null;
    // callers then fall back to this DAO.
    if (c.moveToFirst()) {
      int idx = c.getColumnIndex("CLAZZ");
      if (!c.isNull(idx)) {
        className = c.getString(idx);
      }
    }
    c.close();
    if (className!=null) {
      try {
        Class<T> clazz = (Class<T>) Class.forName(className);
        return (AbstractDao<? extends T,K>) getSession().getDao(clazz);
      } catch (ClassNotFoundException e) {
        log.fatalException("getDaoForKey: key: "+key+" e: "+e.getMessage(), (log.debugOn ? e : null));
      }
    }
    return null;
  }

  @Override
  public void deleteByKey(K key) {
    // Resolution order: the cached entity, otherwise a load (which may itself query the key's
    // class), then the session DAO for the entity's class, and only if none is found the class
    // stored in the key's row.
    T entity = identityScope==null ? null : identityScope.get(key);
    if (entity==null) {
      entity = load(key);
    }
    AbstractDao dao = null;
    if (entity!=null) {
      dao = session.getDao(entity.getClass());
    }
    if (dao==null) {
      dao = getDaoForKey(key);
    }
    if (dao!=null && dao!=this) {
      dao.deleteByKey(key);
    } else {
      super.deleteByKey(key);
    }
  }

  @Override
  protected void deleteInTxInternal(Iterable<T> entities, Iterable<K> keys) {
    // Entities go to the DAO of their runtime class, and keys to the DAO named by their row's
    // CLAZZ value. Only items without such a DAO are deleted here with the shared delete
    // statement, and only their keys are collected for eviction from the identity scope.
    assertSinglePk();
    SQLiteStatement stmt = statements.getDeleteStatement();
    session.beginTransaction();
    try {
      List<K> keysToRemoveFromIdentityScope = null;

      synchronized (stmt) {
        if (identityScope != null) {
          identityScope.lock();
          keysToRemoveFromIdentityScope = new ArrayList<K>();
        }
        try {
          if (entities!=null) {
            for (T entity : entities) {
              AbstractDao dao = session.getDao(entity.getClass());
              K key = getKeyVerified(entity);
              if (dao!=null) {
                // delegate to the dao of the entity's class
                dao.deleteByKey(key);
              } else {
                // delete only from this single class dao
                deleteByKeyInsideSynchronized(key, stmt);
                if (keysToRemoveFromIdentityScope != null) {
                  keysToRemoveFromIdentityScope.add(key);
                }
              }
            }
          }
          if (keys!=null) {
            for (K key : keys) {
              AbstractDao<? extends T,K> dao = getDaoForKey(key);
              if (dao!=null) {
                dao.deleteByKey(key);
              } else {
                deleteByKeyInsideSynchronized(key, stmt);
                if (keysToRemoveFromIdentityScope != null) {
                  keysToRemoveFromIdentityScope.add(key);
                }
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
      // Eviction runs only after the transaction is marked successful, so an exception during the
      // deletes leaves the scope unchanged.
      if (keysToRemoveFromIdentityScope != null && identityScope != null) {
        identityScope.removeAll(keysToRemoveFromIdentityScope);
      }
    } finally {
      session.endTransaction();
    }

    // DELETED events fire once per entity, after the transaction has ended; deletions given only
    // by key fire none here.
    if (entities != null && propertyChangeSupport.hasListeners("DELETED")) {
      for (T entity : entities) {
        propertyChangeSupport.firePropertyChange("DELETED", null, entity);
      }
    }

  }

  @Override
  protected ParentDao<? super T, K> getSuperDao() {
    // there is no other super dao!
    return null;
  }

}
