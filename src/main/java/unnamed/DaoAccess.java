package unnamed;

/**
 * convinient access to the daos
 */
public class DaoAccess {

	/**
	 * Holds no state; every call returns the shared DaoManager.
	 */
	public static DaoManager getManager() {
		return DaoManager.getInstance();
	}

}
