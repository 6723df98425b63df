package unnamed;

import java.util.List;

/**
 * A query whose result was loaded before: createList always hands out the same list. The list
 * stays open until its user closes it.
 */
public class DirectQuery<DOMAIN> implements DomainQuery<DOMAIN> {

	protected final List<DOMAIN> list;

	public DirectQuery(List<DOMAIN> list) {
		this.list = list;
	}

	@Override
	public List<DOMAIN> createList() {
		return list;
	}
}
