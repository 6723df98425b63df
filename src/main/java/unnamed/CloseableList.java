package unnamed;

import android.database.Cursor;

import java.io.Closeable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list over the rows of a cursor; each entity is read by the reader when it is first
 * asked for. AbstractList serves the iterators and searches from get and size. With cacheEntities, read entities are kept, so a row is read once. close() closes
 * the cursor.
 */
public class CloseableList<T> extends AbstractList<T> implements Closeable {

	private final EntityCursorReader<T> reader;
	private final Cursor cursor;
	private final List<T> entities;
	private final int size;

	public CloseableList(EntityCursorReader<T> reader, Cursor cursor, boolean cacheEntities) {
		this.reader = reader;
		this.cursor = cursor;
		size = cursor.getCount();
		if (cacheEntities) {
			entities = new ArrayList<T>(size);
			for (int i = 0; i < size; i++) {
				entities.add(null);
			}
		} else {
			entities = null;
		}
		if (size == 0) {
			cursor.close();
		}
	}

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public T get(int location) {
		if (entities != null) {
			T entity = entities.get(location);
			if (entity == null) {
				entity = loadEntity(location);
				entities.set(location, entity);
			}
			return entity;
		}
		return loadEntity(location);
	}

	private T loadEntity(int location) {
		synchronized (cursor) {
			cursor.moveToPosition(location);
			T entity = reader.readEntity(cursor, 0, true);
			if (entity == null) {
				throw new DaoException("Loading of entity failed (null) at position " + location);
			}
			return entity;
		}
	}

	@Override
	public int size() {
		return size;
	}
}
