/*
 * Receives the result of an asynchronous contacts query and passes the cursor first to the
 * selection activity, then to its list adapter.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

// 联系人查询结果处理类，更新列表数据
final class ContactQueryHandler extends AsyncQueryHandler {

	final ContactSelectActivity activity;

	public ContactQueryHandler(ContactSelectActivity activity, Context context) {
		super(context.getContentResolver());
		this.activity = activity;
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie,
			Cursor cursor) {
		activity.onContactsLoaded(cursor);
		// changeCursor on a CursorAdapter closes the previous cursor, so the activity must not
		// keep the old one.
		activity.contactAdapter.changeCursor(cursor);
	}
}
