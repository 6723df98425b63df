package unnamed;

import android.database.Cursor;

import java.util.List;

import de.greenrobot.dao.InternalQueryDaoAccess;

/**
 * Reader for entities in a cursor based on a DAO.
 */
public final class EntityCursorReader<T> {
  private final AbstractDao<T, ?> dao;

  /**
   * Every read delegates to this DAO, so cursor columns must follow its table layout.
   */
  public EntityCursorReader(AbstractDao<T, ?> dao) {
    this.dao = dao;
  }

  /**
   * Reads the entity at the current row of the cursor, starting at the given column offset.
   *
   * @param cursor This cursor must contain the columns of the dao
   * @param offset Start position of column data
   * @param lock Passed on to the dao when loading the entity
   * @return The entity at the pointed row of the cursor
   */
  public T readEntity(Cursor cursor, int offset, boolean lock) {
    return new InternalQueryDaoAccess<T>(dao).loadCurrent(cursor, offset, lock);
  }

  /**
   * Reads all entities of the cursor and closes it.
   *
   * @param cursor This cursor must contain the columns of the dao
   * @return The entity list
   */
  public List<T> readAll(Cursor cursor) {
    return dao.loadAllAndCloseCursor(cursor);
  }

  /** Reads the unique entity of the cursor and closes it. */
  public T readUnique(Cursor cursor) {
    return dao.loadUniqueAndCloseCursor(cursor);
  }

  /**
   * Static access to a DAO's statement set, without needing a reader instance.
   */
  public static <T2> StatementSet getStatementsOf(AbstractDao<T2, ?> dao) {
    return dao.getStatements();
  }
}
