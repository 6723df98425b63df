package de.velmevel.toy.ui.layout;

import android.database.DataSetObserver;

class DiaryEntryLayout$1 extends DataSetObserver {

    final DiaryEntryLayout layout;

    DiaryEntryLayout$1(DiaryEntryLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged() {
        // Rebuilds all children. An index past the new end falls back to 0.
        if (layout.adapter == null) {
            return;
        }
        layout.removeAllViews();
        if (layout.getCurrentIndex() > layout.adapter.getCount() - 1) {
            layout.currentIndexProperty.setValue(0);
        }
        layout.updateData();
    }

    @Override
    public void onInvalidated() {
        // Without an adapter, neighbour lookups return -1 until setAdapter is called again.
        layout.removeAllViews();
        layout.adapter = null;
    }
}
