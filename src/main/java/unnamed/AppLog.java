/*
 * Static logging front end. Each method first drops the call and returns 0 when the configured
 * level is above its own priority. Otherwise it turns the message into text with
 * StringHelper.toText and applies String.format only when arguments are given. Some overloads
 * append a throwable's stack trace. The result goes to the shared LogPrinter, and its return value
 * is passed back. The settings and printer are process-wide static state, and LogPrinter reads the
 * same settings instance.
 */
package unnamed;

import android.util.Log;

public final class AppLog {
    /**
     * Package-visible so LogPrinter can read level and tag directly; getSettings exposes it only
     * through the LogSettings interface.
     */
    static final LogConfig settings = new LogConfig();
    private static LogPrinter printer = new LogPrinter();

    public static int logVerbose(Object message, Object... args) {
        // Levels follow android.util.Log order; e.g. with level DEBUG (3) a VERBOSE (2) call
        // returns 0 before any formatting.
        if (settings.level > Log.VERBOSE) return 0;
        message = StringHelper.toText(message);
        // Without args the text is printed as is, so a lone message containing '%' is not parsed;
        // with args it must be a valid format string or String.format throws.
        if (args.length > 0) message = String.format((String) message, args);
        return printer.printLog(Log.VERBOSE, (String) message);
    }

    public static int logDebug(Object message, Object... args) {
        if (settings.level > Log.DEBUG) return 0;
        message = StringHelper.toText(message);
        if (args.length > 0) message = String.format((String) message, args);
        return printer.printLog(Log.DEBUG, (String) message);
    }

    public static int logDebug(Throwable throwable, Object message, Object... args) {
        if (settings.level > Log.DEBUG) return 0;
        message = StringHelper.toText(message);
        if (args.length > 0) message = String.format((String) message, args);
        // The stack trace goes on its own line after the formatted message.
        message = ((String) message) + "\n" + Log.getStackTraceString(throwable);
        return printer.printLog(Log.DEBUG, (String) message);
    }

    public static int logWarn(Object message, Object... args) {
        if (settings.level > Log.WARN) return 0;
        message = StringHelper.toText(message);
        if (args.length > 0) message = String.format((String) message, args);
        return printer.printLog(Log.WARN, (String) message);
    }

    /**
     * Logs only the stack trace, with no message text.
     */
    public static int logError(Throwable throwable) {
        if (settings.level > Log.ERROR) return 0;
        return printer.printLog(Log.ERROR, Log.getStackTraceString(throwable));
    }

    public static int logError(Object message, Object... args) {
        if (settings.level > Log.ERROR) return 0;
        message = StringHelper.toText(message);
        if (args.length > 0) message = String.format((String) message, args);
        return printer.printLog(Log.ERROR, (String) message);
    }

    public static int logError(Throwable throwable, Object message, Object... args) {
        if (settings.level > Log.ERROR) return 0;
        message = StringHelper.toText(message);
        if (args.length > 0) message = String.format((String) message, args);
        message = ((String) message) + "\n" + Log.getStackTraceString(throwable);
        return printer.printLog(Log.ERROR, (String) message);
    }

    public static LogSettings getSettings() {
        return settings;
    }
}
