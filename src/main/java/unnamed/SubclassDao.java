package unnamed;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * A DAO for Entities that have a common "ParentDAO".
 */
public abstract class SubclassDao<T, K> extends SuperLinkedDao<T, K> {

	public SubclassDao(DaoConfig config, DaoSession2 session) {
    super(config, session);
    // Makes deletes also remove the matching rows of the parent table through getSuperDao().
    this.hasSuperDao = true;
	}

	/**
	 * The select of a subclass DAO also holds the super table's columns (prefix T), so conditions
	 * and orders may use the super DAO's properties too.
	 */
	@Override
	public QueryBuilder<T> queryBuilder() {
		return new QueryBuilder<T>(this) {
			@Override
			protected void checkProperty(Property property) {
				for (Property superProperty : getSuperDao().getProperties()) {
					if (superProperty == property) {
						return;
					}
				}
				super.checkProperty(property);
			}
		};
	}

}
