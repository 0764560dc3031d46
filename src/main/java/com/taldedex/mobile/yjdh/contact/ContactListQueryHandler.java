package com.taldedex.mobile.yjdh.contact;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class ContactListQueryHandler extends AsyncQueryHandler {
	
	final ContactListActivity activity;

	public ContactListQueryHandler(ContactListActivity contactListActivity,
			Context context) {
		super(context.getContentResolver());
		activity = contactListActivity;
	}

	/**
	 * Records the sections and counts the contacts first, then shows contactCount in the search
	 * hint, then hands the cursor to the list adapter.
	 */
	@Override
	protected final void onQueryComplete(int token,Object cookie, Cursor cursor) {
		ContactListActivity.updateSections(activity,cursor);	
		activity.searchEdit.setHint("共" + activity.contactCount+"位联系人");
		activity.adapter.changeCursor(cursor);
	}
}
