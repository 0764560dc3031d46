package com.taldedex.mobile.foundation.adapter;

/**
 * Helper class to hold positions in the cursor list adapters.
 *
 * @see com.taldedex.mobile.foundation.adapter.CursorListAdapter CursorListAdapter
 */
final class PositionHolder {
    int cursorPosition;
    int duplicateCount;

    private PositionHolder() {
    }

    /**
     * The byte is unused; this only reaches the private constructor.
     */
    PositionHolder(byte b) {
        this();
    }
}
