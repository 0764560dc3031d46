/*
 * Cursor adapter that suggests phone contacts as the user types. Each filter constraint becomes a
 * query on the contacts phone filter URI. Rows show a name and a number in parentheses, and
 * converting a row gives back only its number. When a FilterQueryProvider is set, it replaces the
 * built-in query.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taldedex.mobile.R;

final class ContactLookupAdapter extends CursorAdapter implements Filterable {
	final NewSmsActivity activity;

    public ContactLookupAdapter(NewSmsActivity activity, Context context, Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
        contentResolver = context.getContentResolver();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
    	((TextView) view.findViewById(R.id.tvName)).setText(cursor.getString(ContactLookupAdapter.NAME_INDEX));
    	((TextView) view.findViewById(R.id.tvNumber)).setText("(" + cursor.getString(ContactLookupAdapter.NUMBER_INDEX) + ")");
    }
    
    @Override
    public final CharSequence convertToString(Cursor cursor) {
        // The filter uses this string as the text for the chosen row, so a selection yields the
        // number, not the name.
        return cursor.getString(ContactLookupAdapter.NUMBER_INDEX);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.contact_lookup_list_item, parent, false);
    }
    
    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        // A null constraint becomes an empty string. The string is URI-encoded and appended as the
        // filter path segment, and results are sorted by display name with localized collation.
        String from = constraint == null ? "" : constraint.toString();
        // Use the filter content URI
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(from));
        return contentResolver.query(uri, NewSmsActivity.CONTACT_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED");
    }
    
    private ContentResolver contentResolver;
    /**
     * These positions assume that NewSmsActivity.CONTACT_PROJECTION puts the display name at index
     * 1 and the number at index 2.
     */
    private static final int NAME_INDEX = 1;
    private static final int NUMBER_INDEX = 2;
}
