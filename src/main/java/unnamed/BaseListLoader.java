package unnamed;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

/**
 * Query result made of several lazy lists shown one after the other (an entry, then its
 * comments). closeAfterLoad closes the lists once their items have been read. Built from queries,
 * each load runs them again, so a reload shows the current rows.
 */
public class BaseListLoader<T> implements DomainQuery<T>, DataCallback<T> {

	protected final boolean closeAfterLoad;

	protected final Object[] lists;

	public BaseListLoader(boolean closeAfterLoad, LazyList<?>... lists) {
		this.closeAfterLoad = closeAfterLoad;
		this.lists = lists;
	}

	public BaseListLoader(boolean closeAfterLoad, Query<?>... queries) {
		this.closeAfterLoad = closeAfterLoad;
		this.lists = queries;
	}

	/**
	 * A new mutable list with the items of all lists in order; null lists are skipped.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getEntries() {
		List<T> result = new ArrayList<T>();
		for (Object source : lists) {
			if (source == null)
				continue;
			if (source instanceof Query) {
				result.addAll((List<T>) ((Query<?>) source).forCurrentThread().list());
				continue;
			}
			LazyList<?> list = (LazyList<?>) source;
			for (int i = 0; i < list.size(); i++)
				result.add((T) list.get(i));
			if (closeAfterLoad)
				list.close();
		}
		return result;
	}

	@Override
	public List<T> createList() {
		return getEntries();
	}
}
