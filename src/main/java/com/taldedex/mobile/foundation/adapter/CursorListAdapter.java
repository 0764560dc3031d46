/*
 * Shows one list row per distinct id from getIdFromCursor, folding cursor rows that repeat an id
 * into the first of them and passing bindView how many rows share it. changeCursor scans the
 * cursor once into a packed array that holds a cursor position and a duplicate count for each list
 * row. getItem and getView unpack an entry into a shared PositionHolder before moving the cursor.
 * Observers follow the current cursor, and the cursor being replaced is closed.
 */
package com.taldedex.mobile.foundation.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The general implementation for the cursor list adapter.
 */
public abstract class CursorListAdapter extends BaseAdapter {
    private final Context context;
    private int count;
    private Cursor cursor;
    private DataSetObserver adapterDataObserver = new AdapterDataObserver(this);
    private boolean autoRequery;
    private int idColumn;
    private ContentObserver changeObserver = new CursorChangeObserver(this, new Handler());
    private SparseIntArray idToPosition;
    /**
     * Shared by getItem and getView, so its fields hold only the row that was looked up last.
     */
    private PositionHolder position;
    private long[] positions;

    public CursorListAdapter(Context context) {
        autoRequery = true;
        position = new PositionHolder((byte) 0);
        this.context = context;
        idToPosition = new SparseIntArray();
        idToPosition.clear();
    }

    protected abstract void bindView(View view, Cursor cursor, int duplicateCount);

    protected abstract Object createHolder(View view);

    protected abstract View newView(Context context, ViewGroup viewGroup);

    protected abstract int getIdFromCursor(Cursor cursor);

    // Low 32 bits: cursor position; high 32 bits: number of rows sharing the id.
    private void fillPosition(PositionHolder position, int index) {
        long packed = positions[index];
        position.cursorPosition = (int) (4294967295L & packed);
        // The mask keeps the high half and the shift moves it down; for example,
        // 0x0000000200000005 gives duplicateCount 2 and cursorPosition 5.
        position.duplicateCount = (int) ((packed & -4294967296L) >> 32);
    }

    protected void onContentChanged() {
    }

    public void changeCursor(Cursor newCursor) {
        // Passing the current cursor again does nothing, so there is no rescan and no
        // notification.
        if (cursor != newCursor) {
            if (cursor != null) {
                cursor.unregisterContentObserver(changeObserver);
                cursor.unregisterDataSetObserver(adapterDataObserver);
                // The adapter closes the cursor it replaces, so callers must not keep using that
                // cursor afterwards.
                cursor.close();
            }
            cursor = newCursor;
            idToPosition.clear();
            count = 0;
            positions = new long[16];
            if (cursor != null) {
                int cursorCount = cursor.getCount();
                if (cursorCount != 0) {
                    int i;
                    cursor.moveToFirst();
                    for (i = 0; i < cursorCount; i++) {
                        int id = getIdFromCursor(cursor);
                        int indexOfKey = idToPosition.indexOfKey(id);
                        // A repeated id adds one to the high half of that id's first entry and
                        // keeps its low half; for example, id 7 at rows 2 and 5 gives one entry
                        // with cursor position 2 and duplicate count 2.
                        if (indexOfKey >= 0) {
                            indexOfKey = idToPosition.valueAt(indexOfKey);
                            long packed = positions[indexOfKey];
                            positions[indexOfKey] = (-4294967296L & (packed + 4294967296L)) | (packed & 4294967295L);
                        } else {
                            if (count >= positions.length) {
                                // Grows by 128 slots at a time, so 16 slots become 144, then 272.
                                long[] savedPositions = new long[(positions.length + 128)];
                                System.arraycopy(positions, 0, savedPositions, 0, count);
                                positions = savedPositions;
                            }
                            // A new id starts with its cursor row in the low half and a count of
                            // one in the high half.
                            positions[count] = ((long) i) | 4294967296L;
                            idToPosition.append(id, count);
                            count++;
                        }
                        cursor.moveToNext();
                    }
                }
            }
            if (newCursor != null) {
                newCursor.registerContentObserver(changeObserver);
                newCursor.registerDataSetObserver(adapterDataObserver);
                // Throws if the cursor has no _id column; getItemId returns this column, not the
                // id used for grouping.
                idColumn = newCursor.getColumnIndexOrThrow("_id");
                notifyDataSetChanged();
                return;
            }
            notifyDataSetInvalidated();
        }
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        if (cursor != null) {
            fillPosition(this.position, position);
            if (cursor.moveToPosition(this.position.cursorPosition)) {
                return cursor;
            }
        }
        return null;
    }

    public long getItemId(int position) {
        // Returns -1 when no cursor is set or the cursor cannot move to the row; otherwise getItem
        // has already moved the cursor there.
        return getItem(position) != null ? cursor.getLong(idColumn) : -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        fillPosition(this.position, position);
        if (convertView == null) {
            convertView = newView(context, parent);
            convertView.setTag(createHolder(convertView));
        }
        cursor.moveToPosition(this.position.cursorPosition);
        bindView(convertView, cursor, this.position.duplicateCount);
        return convertView;
    }

    public boolean isEmpty() {
        return super.isEmpty();
    }
}
