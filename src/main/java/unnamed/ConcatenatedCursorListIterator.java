/*
 * Each step reads through the list's get at the current index, so a walk visits elements in list
 * order and size() bounds hasNext. The constructor's location lets a walk start mid-list: 3 makes
 * the first next() return element 3.
 */
package unnamed;

import java.util.ListIterator;

/**
 * A read-only iterator over a ConcatenatedCursorList by position.
 */
public class ConcatenatedCursorListIterator<T> implements ListIterator<T> {

	private final ConcatenatedCursorList<T> list;
	private int index;

	public ConcatenatedCursorListIterator(ConcatenatedCursorList<T> list, int location) {
		this.list = list;
		this.index = location;
	}

	@Override
	public boolean hasNext() {
		return index < list.size();
	}

	@Override
	public T next() {
		return list.get(index++);
	}

	@Override
	public boolean hasPrevious() {
		return index > 0;
	}

	@Override
	public T previous() {
		// Decrements first: at index 3, previous() returns element 2 and leaves index at 2, so a
		// following next() returns that same element again.
		return list.get(--index);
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
}
