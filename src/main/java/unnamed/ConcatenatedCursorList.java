/*
 * Presents several CloseableList instances as one read-only List whose global indices run through
 * the first list, then the second, and so on. Lookups such as get, indexOf, lastIndexOf and
 * contains walk the array of lists, converting between a global index and a list-local one by
 * adding or subtracting the sizes of earlier lists. close() closes every part list in array order.
 * Every mutating List method, as well as subList and toArray, throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.io.Closeable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ConcatenatedCursorList<T> implements Closeable, List<T> {
  /**
   * The part lists in concatenation order; the constructor assigns the given array reference
   * directly, without copying it.
   */
  private CloseableList<T>[] lists;
  /**
   * Sum of the part sizes, computed once in the constructor and returned by size(), so size
   * changes made later inside a part are not reflected here.
   */
  int totalSize = 0;

  public ConcatenatedCursorList(CloseableList<T>... lists) {
    this.lists = lists;
    for (CloseableList<T> l : lists) {
      totalSize+=l.size();
    }
  }

  /**
   * Closes in array order; an exception from one part's close ends the loop, and later parts are
   * not closed.
   */
  @Override public void close() {
    for (CloseableList<T> l : lists) {
      l.close();
    }
  }

  @Override public void add(int location, T object) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean add(T object) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean addAll(int location, Collection<? extends T> collection) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean addAll(Collection<? extends T> collection) {
    throw new UnsupportedOperationException();
  }

  @Override public void clear() {
    throw new UnsupportedOperationException();
  }

  @Override public boolean contains(Object object) {
    boolean result = false;
    for (CloseableList<T> l : lists) {
      if (l.contains(object)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * An empty collection gives true; the loop stops at the first element that contains() rejects.
   */
  @Override public boolean containsAll(Collection<?> collection) {
    boolean result = true;
    for (Object o : collection) {
      if (!contains(o)) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Skips each list whose last index is below the remaining location, subtracting that list's
   * size. Example with part sizes 3 and 4 and location 5: the first list's last index is 2, so
   * location becomes 2; the second list's last index is 3, so the result is second.get(2).
   */
  @Override public T get(int location) {
    int listIndex = 0;
    CloseableList<T> closeableList = null;
    int internalLocation = location;
    for (; listIndex < lists.length; listIndex++) {
      CloseableList<T> l = lists[listIndex];
      if ((l.size()-1)>=internalLocation) {
        closeableList = l;
        break;
      }
      internalLocation-=l.size();
    }
    // Reached when location is at least the total of all part sizes, for example 7 with sizes 3
    // and 4.
    if (closeableList==null) {
      throw new IndexOutOfBoundsException("location: "+location+" internal location: "+internalLocation+" lists index"+listIndex);
    }
    return closeableList.get(internalLocation);
  }

  /**
   * The first match in the earliest list that contains the object wins, and offset holds the sizes
   * of the lists before it. With sizes 3 and 4 and a match at local index 1 of the second list,
   * the result is 3 + 1 = 4. The result is -1 if no list contains the object.
   */
  @Override public int indexOf(Object object) {
    int result = -1;
    int offset = 0;
    for (int i=0; i < lists.length; i++) {
      CloseableList<T> closeableList = lists[i];
      int index = closeableList.indexOf(object);
      if (index!=-1) {
        offset += index;
        result = offset;
        break;
      }
      offset += closeableList.size();
    }
    return result;
  }

  /**
   * Asks each part instead of using totalSize; an empty array of lists gives true.
   */
  @Override public boolean isEmpty() {
    boolean result = true;
    for (CloseableList<T> l : lists) {
      if (!l.isEmpty()) {
        result = false;
        break;
      }
    }
    return result;
  }

  @Override public Iterator<T> iterator() {
    return null;
  }

  /**
   * offset starts at the total size, and the walk goes backwards, subtracting each list's size
   * before asking that list, so offset is that list's global start. With sizes 3 and 4 and a last
   * match at local index 2 of the second list, offset is 7 - 4 = 3 and the result is 5.
   */
  @Override public int lastIndexOf(Object object) {
    int result = -1;
    int offset = 0;
    for (CloseableList<T> l : lists) {
      offset += l.size();
    }
    for (int i=lists.length-1; i >= 0; i--) {
      CloseableList<T> closeableList = lists[i];
      offset -= closeableList.size();
      int index = closeableList.lastIndexOf(object);
      if (index!=-1) {
        result = offset + index;
        break;
      }
    }
    return result;
  }

  @Override public ListIterator<T> listIterator() {
    // Iteration is handled by ConcatenatedCursorListIterator, which gets this list and the
    // starting global index.
    return new ConcatenatedCursorListIterator(this, 0);
  }

  @Override public ListIterator<T> listIterator(int location) {
    return new ConcatenatedCursorListIterator(this, location);
  }

  @Override public T remove(int location) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean remove(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean removeAll(Collection<?> collection) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean retainAll(Collection<?> collection) {
    throw new UnsupportedOperationException();
  }

  @Override public T set(int location, T object) {
    throw new UnsupportedOperationException();
  }

  @Override public int size() {
    return totalSize;
  }

  @Override public List<T> subList(int start, int end) {
    throw new UnsupportedOperationException();
  }

  @Override public Object[] toArray() {
    throw new UnsupportedOperationException();
  }

  @Override public <T> T[] toArray(T[] array) {
    throw new UnsupportedOperationException();
  }
}
