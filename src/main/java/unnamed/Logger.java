/*
 * Base logger in which each instance has a tag taken from a class's simple name and its own
 * debugOn and infoOn flags, copied from the static switches when it is built. Every instance
 * registers through a weak reference in a static list, so setDebugEnabled, setInfoEnabled,
 * applyIgnoreFilters and findLogger can reach live loggers and drop collected ones. Each emitted
 * line goes first to the capped static htmlBuffer, then to RemoteConsole or to printLine, which
 * uses System.out and System.err. getLogger reuses a live logger whose tag matches before it
 * creates one of defaultLoggerClass; fatal output ignores the switches.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class Logger{
	/**
	 * When the buffer is longer than this, the next append discards it and starts again, so it can
	 * exceed the limit by one line.
	 */
	public static int									maxBufferLength	= 3000;
	
	/**
	 * Weak references keep registration from holding loggers alive; every access locks on this
	 * list.
	 */
	private static ExtendedList<WeakReference<? extends Logger>>	instances					= new ExtendedList<WeakReference<? extends Logger>>();
	public static boolean																					debugEnabled			= false;
	/**
	 * Copies debugEnabled's value once, at class initialisation; afterwards the two switches
	 * change independently.
	 */
	public static boolean																					infoEnabled				= debugEnabled;
	public static Class<?>																				defaultLoggerClass	= Logger.class;
	public static boolean																					remoteOutput			= false;
	/**
	 * Shared by all instances, so a delta measures the time since the previous line of that level
	 * from any logger.
	 */
	public static long																						lastDebugTime			= System.currentTimeMillis();;
	public static long																						lastInfoTime			= lastDebugTime;
	/**
	 * Lines are separated by "<br>".
	 */
	public static StringBuffer																		htmlBuffer				= new StringBuffer();
	static final ExtendedList<String>															debugIgnoredTags	= new ExtendedList<String>();
	static final ExtendedList<String>															infoIgnoredTags		= new ExtendedList<String>();
	
	public String																									tag								= "";
	/**
	 * setDebugEnabled and setInfoEnabled overwrite these on every live logger without rechecking
	 * the ignore lists, so muted tags come back on until applyIgnoreFilters runs again.
	 */
	public boolean																								debugOn						= debugEnabled;
	public boolean																								infoOn						= infoEnabled;
	protected boolean																							threadNameShown		= false;
	
	protected Logger(){
		debugOn = debugEnabled;
		infoOn = infoEnabled;
		synchronized (instances){
			instances.add(new WeakReference<Logger>(this));
		}
	}
	
	public static void applyIgnoreFilters(){
		synchronized (instances){
			// Iterates over a copy because dead references are removed from the original inside
			// the loop.
			for(WeakReference<? extends Logger> ref : new ExtendedList<WeakReference<? extends Logger>>(instances)){
				try{
					Logger log = ref.get();
					if(log != null){
						// Strips the first and last character when the tag starts with '[', so
						// "[Foo]" becomes "Foo". An empty tag makes charAt throw, and the empty
						// catch skips that logger.
						log.tag = (log.tag.charAt(0) == '[') ? log.tag.substring(1, log.tag.length() - 1) : log.tag;
						// Filters only turn flags off; they never turn a logger back on.
						if(log.debugOn && (debugIgnoredTags.contains(log.tag))){
							log.debugOn = false;
						}
						if(log.infoOn && (infoIgnoredTags.contains(log.tag))){
							log.infoOn = false;
						}
					}else{
						instances.remove(ref);
					}
				}catch (Exception e){}
			}
		}
	}
	
	protected Logger(Class clazz){
		this();
		setTagFromClass(clazz);
	}
	
	protected void setTagFromClass(Class clazz){
		if(clazz == null){
			throw new java.lang.NullPointerException("class must not null");
		}
		// Ignore lists are checked as soon as the tag is known, so a logger is created already
		// muted.
		tag = simpleTagOf(clazz);
		if(debugOn && (debugIgnoredTags.contains(tag))){
			debugOn = false;
		}
		if(infoOn && (infoIgnoredTags.contains(tag))){
			infoOn = false;
		}
	}
	
	protected static String simpleTagOf(Class clazz){
		String simpleName = clazz.getSimpleName();
		if(simpleName == null){
			simpleName = clazz.getName();
		}
		// getSimpleName returns "" for anonymous classes.
		if("".equals(simpleName)){
			// anonymous class
			simpleName = clazz.getName();
		}
		if("".equals(simpleName)){
			simpleName = "" + clazz;
		}
		if(simpleName == null){
			throw new IllegalArgumentException("class.getName must return a name. But returned null. clazz: " + clazz);
		}else if(simpleName.lastIndexOf('.') != -1){
			// Keeps only the part after the last dot, for example "com.a.Outer$1" becomes
			// "Outer$1".
			simpleName = simpleName.substring(simpleName.lastIndexOf('.') + 1, simpleName.length());
		}
		// Names containing '$' resolve to the superclass's tag, so an anonymous subclass of Foo
		// gets the tag "Foo".
		if(simpleName.contains("$")){
			return simpleTagOf(clazz.getSuperclass());
		}else{
			return simpleName;
		}
	}
	
	public void debugStackTrace(String msg){
		debugStackTraceAt(msg, -1);
	}
	
	public void debugStackTraceAt(String msg, int maxElement){
		if(!debugOn) return;
		StringBuffer b = new StringBuffer();
		b.append(msg);
		b.append(" -> stack: \n");
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		int i = 0;
		// The first frame that matches is debugStackTraceAt itself, so the trace starts after it;
		// if no frame matches, i stays 0 and the whole stack is kept.
		for(int m = 0; m < stackTrace.length; m++){
			if(stackTrace[m].toString().contains("debugStackTrace")){
				i = m + 1;
				break;
			}
		}
		ExceptionFormatter.appendStackTrace("\n\t", b, stackTrace, maxElement, i);
		debug(b.toString());
	}
	
	public void debugFormat(String papa, Object... args){
		// The check comes before String.format, so muted loggers do no formatting work.
		if(debugOn){
			debug(String.format(papa, args));
		}
	}
	
	/**
	 * Useful for printing pairs of things
	 */
	public void debugWithArgs(String papa, Object... args){
		if(!debugOn) return;
		String params = formatMessage(papa, args);
		// A null message makes formatMessage return null, and then nothing is logged.
		if(null != params){
			debug(params);
		}
	}
	
	protected String formatMessage(String msg, Object[] args){
		if(msg == null){
			msg = null;
		}else if(args == null || args.length == 0){
			// no arguments: the message stays as it is
		}else if(args.length == 1){
			// A single argument gives "msg: arg", or, for a Throwable, its message and stack.
			if(args[0] instanceof Throwable){
				Throwable cause = (Throwable) args[0];
				msg = msg + (" -> Exception: " + cause.getMessage() + "\n" + ExceptionFormatter.toStackString(cause));
			}else{
				msg = msg + (": " + args[0]);
			}
		}else{
			StringBuffer b = new StringBuffer();
			b.append(msg);
			b.append(": ");
			// Arguments are printed as pairs, so ("pos", "x", 3, "y", 4) gives "pos: x: 3 y: 4 ",
			// with a trailing space.
			for(int i = 0; i < args.length; i++){
				Object a = args[i];
				if(a == null){
					b.append(a);
				}else if(a instanceof Throwable){
					Throwable cause = (Throwable) a;
					b.append(" -> Exception: ");
					b.append(cause.getMessage());
					b.append("\n");
					b.append(ExceptionFormatter.toStackString(cause));
				}else{
					b.append(a.toString());
				}
				if(i % 2 == 0){
					b.append(": ");
				}else{
					b.append(" ");
				}
			}
			msg = b.toString();
		}
		return msg;
	}
	
	public void debug(String msg){
		if(debugOn){
			appendToBuffer(LogLevel.DEBUG, msg);
			// appendToBuffer has already called formatLine, so the timing fields advance twice for
			// each emitted line.
			String formatLine = formatLine(LogLevel.DEBUG, msg);
			if(remoteOutput){
				RemoteConsole.getInstance().send(formatLine);
			}else{
				printLine(LogLevel.DEBUG, formatLine);
			}
		}
	}
	
	protected void appendToBuffer(LogLevel level, String msg){
		if(htmlBuffer.length() > maxBufferLength){
			htmlBuffer = new StringBuffer();
		}
		htmlBuffer.append(formatLine(level, msg));
		htmlBuffer.append("<br>");
	}
	
	protected String formatLine(LogLevel level, String msg){
		long l = System.currentTimeMillis();
		// INFO gets two spaces so that it lines up with the five-letter DEBUG and FATAL.
		String formatLine = level + (level == LogLevel.INFO ? "  " : " ") + "[" + tag + "] " + msg;
		if(threadNameShown){
			formatLine += " - " + Thread.currentThread().getName();
		}
		// FATAL lines get no time delta.
		if(level == LogLevel.DEBUG){
			formatLine += " - " + (l - lastDebugTime) + "ms";
			lastDebugTime = l;
		}else if(level == LogLevel.INFO){
			formatLine += " - " + (l - lastInfoTime) + "ms";
			lastInfoTime = l;
		}
		return formatLine;
	}
	
	public void debugException(String msg, Throwable exc){
		if(debugOn){
			if(exc == null){
				debug(msg);
			}else{
				debug(msg + " -> Exception: " + exc.getMessage() + "\n" + ExceptionFormatter.toStackString(exc));
			}
		}
	}
	
	public void debugLn(String msg){
		debug(msg + "\n");
	}
	
	public void infoFormat(String papa, Object... args){
		if(infoOn){
			info(String.format(papa, args));
		}
	}
	
	public void info(String msg){
		if(infoOn){
			appendToBuffer(LogLevel.INFO, msg);
			String formatLine = formatLine(LogLevel.INFO, msg);
			if(remoteOutput){
				RemoteConsole.getInstance().send(formatLine);
			}else{
				printLine(LogLevel.INFO, formatLine);
			}
		}
	}
	
	public void infoException(String msg, Throwable exc){
		if(infoOn){
			if(exc == null){
				info(msg);
			}else{
				info(msg + " -> Exception: " + exc.getMessage() + "\n" + ExceptionFormatter.toStackString(exc));
			}
		}
	}
	
	/**
	 * Warnings are printed at info level.
	 */
	public void warn(String msg){
		info(msg);
	}
	
	public void warn(String msg, Throwable exc){
		infoException(msg, exc);
	}
	
	/**
	 * Errors are printed at fatal level, so they show whatever the switches say.
	 */
	public void error(String msg){
		fatal(msg);
	}
	
	public void error(String msg, Throwable exc){
		fatalException(msg, exc);
	}
	
	/**
	 * Verbose and trace output is printed at debug level.
	 */
	public void verbose(String msg){
		debug(msg);
	}
	
	public void trace(String msg){
		debug(msg);
	}
	
	public void trace(String msg, Throwable exc){
		debugException(msg, exc);
	}
	
	public void fatalException(String msg, Throwable exc){
		if(exc == null){
			fatal(msg);
		}else{
			fatal(msg + " -> Exception: " + exc.getMessage() + "\n" + ExceptionFormatter.toStackString(exc));
			// Once RemoteConsole has been loaded, System.err is its redirect, so this trace
			// returns as fatal lines of the System logger.
			exc.printStackTrace();
		}
	}
	
	public void fatal(String msg){
		appendToBuffer(LogLevel.FATAL, msg);
		String formatLine = formatLine(LogLevel.FATAL, msg);
		if(remoteOutput){
			RemoteConsole.getInstance().send(formatLine);
		}
		// Unlike debug and info, fatal output is printed locally even when it is also sent
		// remotely.
		printLine(LogLevel.FATAL, formatLine);
	}
	
	public void printLine(LogLevel level, String string){
		// default configuration is system out
		if(level == LogLevel.FATAL){
			System.err.println(string);
		}else{
			System.out.println(string);
		}
	}
	
	public static void debugFor(Class<?> clazz, String msg){
		// The global switch is checked first, so no logger is looked up or created while debug is
		// off.
		if(isDebugEnabled()){
			getLogger(clazz).debug(msg);
		}
	}
	
	public static void debugFormatFor(Class<?> clazz, String papa, Object... args){
		if(isDebugEnabled()){
			getLogger(clazz).debugFormat(papa, args);
		}
	}
	
	public static Logger createLogger(Class<?> clazz, Class<?> loggerClass){
		Logger logger;
		try{
			// Needs loggerClass to have an accessible no-argument constructor; any failure falls
			// back to a plain Logger with the same tag.
			logger = (Logger) loggerClass.newInstance();
			logger.setTagFromClass(clazz);
		}catch (Exception e){
			e.printStackTrace();
			logger = new Logger(clazz);
		}
		return logger;
	}
	
	public static Logger getLogger(Class<?> clazz){
		// Lookup is by simple tag and returns the first match, so classes sharing a simple name
		// share one logger.
		Logger l = findLogger(simpleTagOf(clazz));
		if(l == null){
			l = createLogger(clazz, defaultLoggerClass);
		}
		return l;
	}
	
	public static void toggleDebug(){
		setDebugEnabled(!debugEnabled);
	}
	
	public static void toggleInfo(){
		setInfoEnabled(!infoEnabled);
	}
	
	public static boolean isDebugEnabled(){
		return debugEnabled;
	}
	
	public static boolean isInfoEnabled(){
		return infoEnabled;
	}
	
	public static void setDebugEnabled(boolean debugEnabled){
		Logger.debugEnabled = debugEnabled;
		ExtendedList<WeakReference<? extends Logger>> tmpInstances;
		synchronized (instances){
			// The list is copied under the lock and iterated outside it, so removeInstance can
			// take the lock itself.
			tmpInstances = new ExtendedList<WeakReference<? extends Logger>>(instances);
		}
		for(WeakReference<? extends Logger> ref : tmpInstances){
			Logger log = ref.get();
			if(log != null){
				log.debugOn = Logger.debugEnabled;
			}else{
				removeInstance(ref);
			}
		}
	}
	
	public static void setInfoEnabled(boolean infoEnabled){
		Logger.infoEnabled = infoEnabled;
		ExtendedList<WeakReference<? extends Logger>> tmpInstances;
		synchronized (instances){
			tmpInstances = new ExtendedList<WeakReference<? extends Logger>>(instances);
		}
		for(WeakReference<? extends Logger> ref : tmpInstances){
			Logger log = ref.get();
			if(log != null){
				log.infoOn = Logger.infoEnabled;
			}else{
				removeInstance(ref);
			}
		}
	}
	
	private static void removeInstance(WeakReference<? extends Logger> ref){
		synchronized (instances){
			instances.remove(ref);
		}
	}
	
	public String getTag(){
		return tag;
	}
	
	public static ExtendedList<Logger> getAllLoggers(){
		ExtendedList<WeakReference<? extends Logger>> tmpInstances;
		synchronized (instances){
			tmpInstances = new ExtendedList<WeakReference<? extends Logger>>(instances);
		}
		ExtendedList<Logger> result = new ExtendedList<Logger>(tmpInstances.size());
		for(WeakReference<? extends Logger> ref : tmpInstances){
			Logger log = ref.get();
			if(log != null){
				result.add(log);
			}else{
				removeInstance(ref);
			}
		}
		return result;
	}
	
	public static Logger findLogger(String tag){
		ExtendedList<WeakReference<? extends Logger>> tmpInstances;
		synchronized (instances){
			tmpInstances = new ExtendedList<WeakReference<? extends Logger>>(instances);
		}
		Logger log;
		for(WeakReference<? extends Logger> ref : tmpInstances){
			if(ref == null){
				try{
					removeInstance(null);
				}catch (Exception e){}
			}else{
				log = ref.get();
				if(log == null){
					removeInstance(ref);
				}else{
					if(log.getTag().equals(tag)) return log;
				}
			}
		}
		return null;
	}
	
}
