/*
 * Turns each System.out line into a debug entry on RemoteConsole's System logger.
 */
package unnamed;

class StdoutRedirect extends LogOutputStream {
	final RemoteConsole outer;

	StdoutRedirect(RemoteConsole outer, String logTag) {
		super(logTag);
		this.outer = outer;
	}

	@Override
	protected void logLine(String txt) {
		outer.systemLogger.debug(txt);
	}
}
