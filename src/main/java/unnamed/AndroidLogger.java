/*
 * Sends log output to the Android log through Log.d, Log.i and Log.e, or to RemoteConsole when
 * remoteOutput is set, and puts the "LEVEL [tag]: " prefix on each line exactly once. For local
 * output appendToBuffer adds that prefix to buffered lines; for remote output formatLine adds it,
 * since the Android log already shows the tag. The exception variants append
 * ExceptionFormatter.toFullString and print the stack trace only for local output.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger extends Logger {
	 static{
	     // Tags are simple class names; applyIgnoreFilters mutes loggers that already exist, and
	     // setTagFromClass mutes loggers created later.
	     debugIgnoredTags.add(PropertyHolder.class.getSimpleName());
	     infoIgnoredTags.add(PropertyHolder.class.getSimpleName());
	     applyIgnoreFilters();
	}
	
	protected AndroidLogger() {
    }

    @Override
    public void debugException(String msg, Throwable x) {
        if (debugOn) {
        	String baseMessage = msg + "->" + ExceptionFormatter.toFullString(x);
        	debug(baseMessage);
            // With remote output the full trace already travels inside the message, so the local
            // stack print is skipped.
            if(!remoteOutput){
            	x.printStackTrace();
            }
        }
    }

	@Override
	public void infoException(String msg, Throwable x) {
		if(infoOn){
			String baseMessage = msg + "->"+ ExceptionFormatter.toFullString(x);
			info(baseMessage);
			if(!remoteOutput && x != null){
            	x.printStackTrace();
            }
		}
	}

	@Override
	public void fatalException(String msg, Throwable x) {
		if(x == null){
			fatal(msg);
		}else{
			String baseMessage = msg + "->"+ExceptionFormatter.toFullString(x);
			fatal(baseMessage);
			// A null throwable logs only the plain message; otherwise the stack is printed only
			// for local output with debug on.
			if(!remoteOutput && debugOn){
            	x.printStackTrace();
            }
		}
	}

	@Override
	public void debug(String msg) {
		if(debugOn){
			appendToBuffer(LogLevel.DEBUG,msg);
			if(remoteOutput){
				RemoteConsole.getInstance().send(formatLine(LogLevel.DEBUG, msg));	
			}else{
				printLine(LogLevel.DEBUG, formatLine(LogLevel.DEBUG, msg));
			}
		}
	}
	
	@Override
	public void info(String msg) {
		if(infoOn){
			appendToBuffer(LogLevel.INFO,msg);
			if(remoteOutput){
				RemoteConsole.getInstance().send(formatLine(LogLevel.INFO, msg));
			}else{
				printLine(LogLevel.INFO, formatLine(LogLevel.INFO, msg));
			}
		}
	}

	@Override
	public void fatal(String msg) {
		appendToBuffer(LogLevel.FATAL,msg);
		if(remoteOutput){
			RemoteConsole.getInstance().send(formatLine(LogLevel.FATAL, msg));
		}else{
			printLine(LogLevel.FATAL, formatLine(LogLevel.FATAL, msg));
		}
	}
			
	@Override
	protected void appendToBuffer(LogLevel level,String msg){
		// For example, a local debug "hi" with tag "Foo" is buffered as "DEBUG [Foo]: hi" plus the
		// thread name and a delta; formatLine below leaves that text unprefixed.
		super.appendToBuffer(level,remoteOutput ? msg : level + " [" + tag + "]: " + msg);
	}
	
	@Override
	protected String formatLine(LogLevel level, String msg) {
		// Unlike the base class, the thread name is always added here, whatever threadNameShown
		// says.
		String formatLine = remoteOutput ? level + " [" + tag + "]: " + msg : msg;
		// add name of current thread
		formatLine += (" " + Thread.currentThread().getName());
		// add time since the previous line of the same level
		long l = System.currentTimeMillis();
		if(level == LogLevel.DEBUG){
			formatLine += (" - " + (l-lastDebugTime) + "ms");
			lastDebugTime = l;
		}else if(level == LogLevel.INFO){
			formatLine += (" - " + (l-lastInfoTime) + "ms");
			lastInfoTime = l;
		}
		return formatLine;
	}
	
	@Override
	public void printLine(LogLevel level,String string){
		// FATAL maps to error priority; the three cases cover every LogLevel value.
		switch (level){
			case DEBUG:
				Log.d(tag, string);
				break;
			case INFO:
				Log.i(tag, string);
				break;
			case FATAL:
				Log.e(tag, string);
				break;	
		}
	}
}
