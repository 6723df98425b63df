/*
 * Turns each System.err line into a fatal entry on RemoteConsole's System logger.
 */
package unnamed;

class StderrRedirect extends LogOutputStream {
	final RemoteConsole outer;

	StderrRedirect(RemoteConsole outer, String logTag) {
		super(logTag);
		this.outer = outer;
	}

	@Override
	protected void logLine(String txt) {
		outer.systemLogger.fatal(txt);
	}
}
