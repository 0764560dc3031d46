package com.taldedex.mobile.foundation.adapter;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer that tracks changes in the cursor data for list adapters.
 *
 * @see android.database.ContentObserver ContentObserver
 */
final class CursorChangeObserver extends ContentObserver {
    final CursorListAdapter owner;

    /**
     * Change callbacks are posted to the given handler's thread.
     */
    CursorChangeObserver(CursorListAdapter owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    /**
     * True so changes made by this process also reach onContentChanged.
     */
    public final boolean deliverSelfNotifications() {
        return true;
    }

    /**
     * selfChange is ignored; every change is forwarded.
     */
    public final void onChange(boolean selfChange) {
        owner.onContentChanged();
    }
}
