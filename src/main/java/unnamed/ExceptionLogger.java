/*
 * Handles errors by logging the message and formatted stack trace at fatal level, then printing
 * the trace to standard error.
 */
package unnamed;

public class ExceptionLogger implements ErrorHandler {
	private static Logger log = Logger.getLogger(ExceptionLogger.class);

	@Override
	public void onError(Throwable throwable) {
		log.fatal("exception: " + throwable.getMessage() + " \n" + stackTraceOf(throwable));
		throwable.printStackTrace();
	}

	public String stackTraceOf(Throwable throwable){
		return ExceptionFormatter.toStackString(throwable);
	}

}
