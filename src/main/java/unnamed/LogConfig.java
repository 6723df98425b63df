/*
 * Mutable log settings read by AppLog and LogPrinter; level starts at VERBOSE, so every call is
 * printed.
 */
package unnamed;

import android.util.Log;

public class LogConfig implements LogSettings{
    protected int level = Log.VERBOSE;
    protected String extraInfo = "";
    protected String tag = "";

    protected LogConfig() {

    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }
}
