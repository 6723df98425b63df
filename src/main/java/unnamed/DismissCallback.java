/*
 * Receives the list and the positions just dismissed, ordered from highest to lowest.
 */
package unnamed;

import android.widget.ListView;

public interface DismissCallback
{

    public abstract void onDismiss( ListView listview, int ai[]);
}
