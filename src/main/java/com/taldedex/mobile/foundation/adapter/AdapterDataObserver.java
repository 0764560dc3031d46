package com.taldedex.mobile.foundation.adapter;

import android.database.DataSetObserver;

/**
 * Observer that tracks changes in the adapter dataset for list adapters.
 *
 * @see DataSetObserver
 */
final class AdapterDataObserver extends DataSetObserver {
    final CursorListAdapter owner;

    AdapterDataObserver(CursorListAdapter owner) {
        this.owner = owner;
    }

    /**
     * Relays cursor dataset events to the adapter's own observers. The position table is not
     * rebuilt.
     */
    public final void onChanged() {
        owner.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        owner.notifyDataSetInvalidated();
    }
}
