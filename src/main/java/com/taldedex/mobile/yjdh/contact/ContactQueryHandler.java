/*
 * Receives the asynchronous contact query result for ContactActivity. It rebuilds the letter
 * index, swaps the cursor into the adapter, and scrolls the list back to the top.
 */
package com.taldedex.mobile.yjdh.contact;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class ContactQueryHandler extends AsyncQueryHandler {
	final ContactActivity activity;
	
	public ContactQueryHandler(ContactActivity activity, Context context) {
		super(context.getContentResolver());
		this.activity = activity;
	}

	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// The index is built before changeCursor, so the positions are ready when the new rows are
		// bound.
		activity.buildLetterIndex(cursor);
		this.activity.adapter.changeCursor(cursor);
		this.activity.contactList.setSelection(0);
	}
}
