package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import de.greenrobot.dao.identityscope.IdentityScope;

/**
 * Identity scope of a session DAO: one object per key, held weakly. Besides greenDAO's
 * IdentityScope it lists its keys and removes several keys at once.
 */
public class EntityIdentityScope<K, T> implements IdentityScope<K, T> {

	private final HashMap<K, Reference<T>> map = new HashMap<K, Reference<T>>();
	private final ReentrantLock lock = new ReentrantLock();

	@Override
	public T get(K key) {
		lock.lock();
		try {
			return getNoLock(key);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public T getNoLock(K key) {
		Reference<T> ref = map.get(key);
		return ref != null ? ref.get() : null;
	}

	@Override
	public void put(K key, T entity) {
		lock.lock();
		try {
			putNoLock(key, entity);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void putNoLock(K key, T entity) {
		map.put(key, new WeakReference<T>(entity));
	}

	@Override
	public boolean detach(K key, T entity) {
		lock.lock();
		try {
			if (get(key) == entity && entity != null) {
				remove(key);
				return true;
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void remove(K key) {
		lock.lock();
		try {
			map.remove(key);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void remove(Iterable<K> keys) {
		lock.lock();
		try {
			for (K key : keys) {
				map.remove(key);
			}
		} finally {
			lock.unlock();
		}
	}

	/** Removes all given keys. */
	public void removeAll(Iterable<K> keys) {
		remove(keys);
	}

	/** A copy of the keys held now. */
	public List<K> keys() {
		lock.lock();
		try {
			return new ArrayList<K>(map.keySet());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void clear() {
		lock.lock();
		try {
			map.clear();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void lock() {
		lock.lock();
	}

	@Override
	public void unlock() {
		lock.unlock();
	}

	@Override
	public void reserveRoom(int count) {
	}
}
