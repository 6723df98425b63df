/*
 * Forwards change and invalidation events to the wrapped adapter, so whoever holds this observer,
 * such as a share dialog, refreshes its list.
 */
package unnamed;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {

    /**
     * Adapter that receives both notifications.
     */
    final ContentEntryAdapter adapter;

    AdapterDataObserver(ContentEntryAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        this.adapter.notifyDataSetInvalidated();
    }
}
