/*
 * Writes a message through android.util.Log. At DEBUG level or below, it prefixes the time and
 * thread name and appends the caller's file and line to the tag.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;

public class LogPrinter {
    public int printLog(int level, String message) {
        String tag = buildTag();
        message = formatMessage(message);
        return android.util.Log.println(level, tag, message);
    }

    protected String formatMessage(String message) {
        // Above DEBUG the message passes through unchanged, which avoids building a date formatter
        // per call.
        if (AppLog.settings.level <= Log.DEBUG) {
            return String.format("%s %s %s",
                    new SimpleDateFormat("HH:mm:ss.SSS").format(System.currentTimeMillis()),
                    Thread.currentThread().getName(),
                    message);
        }
        return message;
    }

    protected static String buildTag() {
        String tag;
        if (AppLog.settings.level <= Log.DEBUG) {
            // frame of the AppLog caller
            StackTraceElement element = Thread.currentThread().getStackTrace()[5];
            tag = AppLog.settings.tag + "/" + element.getFileName() + ":" + element.getLineNumber();
        }
        else {
            tag = AppLog.settings.tag;
        }
        return tag;
    }
}
