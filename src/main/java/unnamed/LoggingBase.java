/*
 * Gives each subclass a logger created for its own runtime class.
 */
package unnamed;

public abstract class LoggingBase {

	protected final Logger logger;

	// constructor
	protected LoggingBase() {
		logger = Logger.getLogger(this.getClass());
	}
}
