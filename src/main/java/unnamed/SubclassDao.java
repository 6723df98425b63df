package unnamed;

/**
 * A DAO for Entities that have a common "ParentDAO".
 */
public abstract class SubclassDao<T, K> extends SuperLinkedDao<T, K> {

	public SubclassDao(DaoConfig config, DaoSession2 session) {
    super(config, session);
    // Makes deletes also remove the matching rows of the parent table through getSuperDao().
    this.hasSuperDao = true;
	}

}
