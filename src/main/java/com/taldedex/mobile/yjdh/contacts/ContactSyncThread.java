/*
 * Rewrites contact names on a background thread: each contact whose display name begins with '*'
 * has its structured name changed so the '*' moves to the end, the form
 * ContactHelper.lookupContactWithPhoto recognises. The query and the updates run one after another
 * on this thread.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

final class ContactSyncThread extends Thread {

    private Context context;

    public ContactSyncThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {

        Cursor cursor = null;
        try {
            // In LIKE, '*' is a literal character and % matches the rest, so this selects names
            // that start with '*'.
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts._ID,
                    Contacts.DISPLAY_NAME }, Contacts.DISPLAY_NAME + " like '*%'", null, null);

            ContentValues values = new ContentValues();
            String where = String.format("%s=? and %s=?", Data.MIMETYPE, Data.CONTACT_ID);
            while (cursor.moveToNext()) {

                // move the leading '*' to the end of the name
                String nameToUpdate = cursor.getString(1).substring(1) + "*";
                // One ContentValues is reused; put replaces DISPLAY_NAME each round, so no value
                // carries over from the previous contact.
                values.put(StructuredName.DISPLAY_NAME, nameToUpdate);
                context.getContentResolver().update(
                        Data.CONTENT_URI,
                        values,
                        where,
                        new String[] { StructuredName.CONTENT_ITEM_TYPE, cursor.getString(0) });

            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }
            
        }

    }

}
