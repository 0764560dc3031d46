/*
 * Watches for contact changes. On each change it reads the raw contact with the highest contact
 * id, unregisters the activity's observer, and marks that contact secondary through
 * ContactListActivity.markSecondary.
 */
package com.taldedex.mobile.yjdh.contact;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

final class ContactChangeObserver extends ContentObserver {
	final ContactListActivity activity;
	
	public ContactChangeObserver(ContactListActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// "limit 1" rides on the sort-order argument, so the query returns only the row with the
		// largest contact_id.
		final Cursor cursor = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id",
			"display_name", "sort_key"}, null, null, "contact_id desc limit 1");
		try {
			if(cursor != null && cursor.moveToFirst()) {
				activity.unregisterObserver();
				// found the newest contact id, try update its name
				ContactListActivity.markSecondary(activity, cursor.getLong(0), cursor.getString(1));
			}		
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}		
	}
}
