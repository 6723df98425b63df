package unnamed;

/**
 * Each application needs an implementation of IPersistenceManager to save data in a persistent data storage. To give access from every object to an instance
 * of this class and to take out the dependencies a static member is defined in this class. After initializing the application, the implementation has to
 * be given via setManager(). After that every object that needs access to the PersistenceManager can get it by requireManager().
 */
public abstract class PersistenceManagerProvider implements PropertyAccessor {

	protected static PropertyAccessor manager;

	/**
	 * Returns the manager, same as requireManager().
	 */
	@Deprecated
	public static PropertyAccessor getManager() {
		return requireManager();
	}

	/**
	 * Throws until setManager has given a non-null manager. No throws clause, so ServerException
	 * is unchecked.
	 */
	public static PropertyAccessor requireManager() {
		if (manager == null)
		{
			throw new ServerException("You need to set IPersistenceManager instance");
		}
		return manager;
	}

	/**
	 * Sets the persistence manager
	 * @param manager IPersistenceManager
	 */
	public static void setManager(PropertyAccessor manager) {
		// Replaces the manager for every caller. Passing null makes requireManager throw again.
		PersistenceManagerProvider.manager = manager;
	}
}
