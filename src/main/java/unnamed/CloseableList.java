package unnamed;

import android.database.Cursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A read-only list over the rows of a cursor; each entity is read by the reader when it is first
 * asked for. With cacheEntities, read entities are kept, so a row is read once. close() closes
 * the cursor.
 */
public class CloseableList<T> implements List<T>, Closeable {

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

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public boolean contains(Object object) {
		return indexOf(object) != -1;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (Object object : collection) {
			if (!contains(object)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int indexOf(Object object) {
		for (int i = 0; i < size; i++) {
			T entity = get(i);
			if (object == null ? entity == null : object.equals(entity)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object object) {
		for (int i = size - 1; i >= 0; i--) {
			T entity = get(i);
			if (object == null ? entity == null : object.equals(entity)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Iterator<T> iterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<T> listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<T> listIterator(final int location) {
		return new ListIterator<T>() {
			private int index = location;

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public T next() {
				return get(index++);
			}

			@Override
			public boolean hasPrevious() {
				return index > 0;
			}

			@Override
			public T previous() {
				return get(--index);
			}

			@Override
			public int nextIndex() {
				return index;
			}

			@Override
			public int previousIndex() {
				return index - 1;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void set(T object) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void add(T object) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public List<T> subList(int start, int end) {
		List<T> result = new ArrayList<T>(end - start);
		for (int i = start; i < end; i++) {
			result.add(get(i));
		}
		return result;
	}

	@Override
	public Object[] toArray() {
		Object[] result = new Object[size];
		for (int i = 0; i < size; i++) {
			result[i] = get(i);
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <A> A[] toArray(A[] array) {
		if (array.length < size) {
			array = (A[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
		}
		for (int i = 0; i < size; i++) {
			array[i] = (A) get(i);
		}
		if (array.length > size) {
			array[size] = null;
		}
		return array;
	}

	@Override
	public boolean add(T object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void add(int location, T object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public T remove(int location) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public T set(int location, T object) {
		throw new UnsupportedOperationException();
	}
}
