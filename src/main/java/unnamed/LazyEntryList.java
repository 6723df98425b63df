package unnamed;

import java.util.List;

import de.greenrobot.dao.query.Query;

/**
 * The entries of a query as a list source: each createList runs the query again and hands out a
 * lazily loading list.
 */
public class LazyEntryList<DOMAIN> implements DomainQuery<DOMAIN> {

	protected final Query<DOMAIN> query;

	public LazyEntryList(Query<DOMAIN> query) {
		this.query = query;
	}

	@Override
	public List<DOMAIN> createList() {
		return query.forCurrentThread().listLazy();
	}
}
