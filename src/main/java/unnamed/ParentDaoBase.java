package unnamed;

/**
 * A base class for parent DAOs that are created without config and session.
 */
public abstract class ParentDaoBase<T, K> extends ParentDao<T, K> {

	/**
	 * Passes null for both config and session to ParentDao's constructor.
	 */
	protected ParentDaoBase() {
    super(null, null);
	}

}
