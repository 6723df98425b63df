package unnamed;

/**
 * Helper class that uses <code>ErrorHandler</code> to report any throwable.
 */
public class ErrorReporter {

	private static Logger log = Logger.getLogger(ErrorReporter.class);

	private static ErrorHandler instance = null;

	/**
	 * Don't instantiate objects of this class!
	 */
	protected ErrorReporter() {
	}

	/**
	 * Returns a singleton object of the error handler, created lazily as an
	 * <code>ExceptionLogger</code>.
	 * 
	 * @return the error handler
	 */
	public static ErrorHandler getInstance() {
		// Created on first use; the default handler is an ExceptionLogger.
		if (instance == null) {
			instance = new ExceptionLogger();
		}
		return instance;
	}

	/**
	 * Reports an exception to the error handler.
	 * 
	 * @param t
	 *            the throwable to report
	 * @return the error handler
	 * @see ErrorHandler
	 * @see ExceptionLogger
	 */
	public static ErrorHandler report(Throwable t) {
		// Returns the handler so that calls can be chained.
		getInstance().onError(t);
		return getInstance();
	}

}
