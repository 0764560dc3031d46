/*
 * Receives the asynchronous message query result and installs the cursor in the detail adapter.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class SmsDetailQueryHandler extends AsyncQueryHandler {
	final SmsDetailActivity activity;

	public SmsDetailQueryHandler(SmsDetailActivity activity, Context context) {
		super(context.getContentResolver());
		this.activity = activity;
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// The loop steps through every row and leaves the cursor past its last row. The adapter
		// repositions it for each item.
		while (cursor.moveToNext()) {
		}
		activity.adapter.changeCursor(cursor);
	}
}
