/*
 * A replaceable singleton that saves a domain object by reflectively calling its public
 * no-argument update method. getInstance creates the implementation class by name on first use
 * unless setInstance has already supplied an instance, and it turns any creation failure into
 * IllegalStateException. updateDomain passes every failure of the reflective call to
 * handleUpdateException, which subclasses can override to recover from it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * use this class to access green utils
 * 
 */
public abstract class GreenDBUtil {

	protected Logger log = Logger.getLogger(getClass());

	public static GreenDBUtil getInstance() {
		if (GreenDBUtil.instance == null) {
			try {
				// newInstance needs the named class to have an accessible no-argument constructor.
				GreenDBUtil.instance = (GreenDBUtil) Class.forName("unnamed.af").newInstance();
			} catch (Exception e) {
				Logger.getLogger(GreenDBUtil.class).fatalException("getI: could not instanciate GreenDBUtilImpl. ex: " + e.getMessage(),
						Logger.isDebugEnabled() ? e : null);
				throw new IllegalStateException("Could not instanciate class GreenDBUtilImpl", e);
			}
		}
		return instance;
	}

	public static void setInstance(GreenDBUtil instance) {
		GreenDBUtil.instance = instance;
	}

	static GreenDBUtil instance;

	public boolean updateDomain(final Object domain) {
		if (domain == null) {
			throw new IllegalArgumentException("domain must not be null");
		}

		try {
			// getMethod finds public methods only, inherited ones included; whatever update
			// returns is ignored.
			domain.getClass().getMethod("update").invoke(domain);
			return true;
		} catch (Exception e) {
			return handleUpdateException(domain, e);
		}
	}

	/**
	 * Rethrows reflection failures of the update call as IllegalArgumentException.
	 */
	protected boolean handleUpdateException(Object domain, Exception e) {
		// The null guard covers direct calls from subclasses, since updateDomain already rejects
		// null.
		String clazz = domain == null ? "null" : domain.getClass().getSimpleName();

		if (e instanceof SecurityException) {
			throw new IllegalArgumentException("update method not allowed clazz: " + clazz, e);
		} else if (e instanceof NoSuchMethodException) {
			throw new IllegalArgumentException("no update method in domain clazz: " + clazz, e);
		} else if (e instanceof IllegalArgumentException) {
			throw new IllegalArgumentException("no update method in domain clazz: " + clazz, e);
		} else if (e instanceof IllegalAccessException) {
			throw new IllegalArgumentException("update method not allowed clazz: " + clazz, e);
		} else if (e instanceof InvocationTargetException) {
			throw new IllegalArgumentException("update method not allowed clazz: " + clazz, e);
		}
		// Exceptions of any type other than the five tested above return false instead of being
		// thrown.
		return false;
	}
}
