package unnamed;

/**
 * greenDAO's DaoException under the project's name, so both the project's and greenDAO's throws
 * are caught as de.greenrobot.dao.DaoException.
 */
public class DaoException extends de.greenrobot.dao.DaoException {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
