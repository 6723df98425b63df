/*
 * UI manager that also keeps a Handler bound to the Android main thread's looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class HandlerHtmlUIManager extends HtmlUIManager {

    final Handler mainHandler = new Handler(Looper.getMainLooper());

}
