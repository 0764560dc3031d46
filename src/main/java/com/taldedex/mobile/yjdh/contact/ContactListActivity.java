/*
 * Hosts the searchable contact list: phone rows are queried asynchronously, sorted by sort key,
 * and shown through ContactListAdapter. Each edit to the search box reissues the query, through
 * the filter URI when the text is non-empty. Static helpers compute section keys and first
 * positions, show a fast-scroll overlay that run() hides one second later, and add or remove the
 * "*" name prefix for secondary contacts by rewriting structured-name data rows. The photo loader
 * is started in onResume and stopped in onPause and onDestroy.
 */
package com.taldedex.mobile.yjdh.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.AlphaSideBar;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.contacts.ContactInfoLoader;

import java.util.regex.Pattern;

public class ContactListActivity extends ServiceBaseActivity implements TextWatcher, Runnable {
	static final String[] SET_SECONDARY_LABELS = new String[]{"设为副号联系人"};
	static final String[] REMOVE_SECONDARY_LABELS = new String[]{"删除副号联系人"};
	/**
	 * The SMS menu listeners append a phone number to this URI to look up an existing conversation
	 * thread.
	 */
	static final Uri MMS_BY_PHONE_URI = Uri.parse("content://mms-sms/messages/byphone");
	/**
	 * Column order is relied on by index: the adapter reads 1 name, 2 number, 3 sort key and 4
	 * contact id.
	 */
	private static final String[] CONTACT_PROJECTION = new String[]{
		"_id", "display_name", ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key", "contact_id"};
	private static final Pattern ALPHA_PATTERN = Pattern.compile("^[A-Za-z]+$");
	
	TextView overlayText;
	ContactInfoLoader contactLookup = null;
	private ListView listView;
	ContactListAdapter adapter;
	EditText searchEdit;
	private ContentObserver contentObserver;
	private ContactListQueryHandler queryHandler;
	/**
	 * Maps the first character of each section key to the cursor position of that section's first
	 * row.
	 */
	SparseIntArray sectionPositions = new SparseIntArray();
	private AlphaSideBar sideBar;
	int contactCount = 0;
	/**
	 * Runs this activity's run() to hide the overlay.
	 */
	Handler overlayHandler = new Handler();

	// marks a contact as secondary by prefixing its name with "*"
	static void markSecondary(ContactListActivity activity, long contactId, String name) {
		// Names already starting with "*" are left alone so repeated calls don't stack prefixes.
		// For example, "Amy" becomes "*Amy".
		if (!name.startsWith("*")) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "*" + name);
			// Only the structured-name rows of this contact are rewritten.
			String whereClause = String.format("%s=? and %s=?", "mimetype", "contact_id");
			activity.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, whereClause,
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, String.valueOf(contactId) });
		}
	}

	// records the first position of each section and counts the distinct contacts
	static void updateSections(ContactListActivity activity, Cursor cursor) {
		// The count is reset even for a null cursor, so a null cursor yields a count of 0 and
		// leaves the old positions in place.
		activity.contactCount = 0;
		if (cursor != null) {
			activity.sectionPositions.clear();
			cursor.moveToFirst();
			String lastSection = "";
			long lastContactId = -1;
			while (!cursor.isAfterLast()) {
				String section = sectionKey(cursor.getString(3));
				if (!lastSection.equals(section)) {
					// Only the key's first character is stored. For rows keyed A, A, B at
					// positions 0, 1 and 2, the entries become 'A'→0 and 'B'→2.
					activity.sectionPositions.put(section.charAt(0), cursor.getPosition());
				}
				long contactId = cursor.getLong(4);
				// A contact is counted once per run of equal ids. For example, ids 7, 7, 9 give a
				// count of 2.
				if (lastContactId != contactId) {
					activity.contactCount++;
				}
				cursor.moveToNext();
				lastContactId = contactId;
				lastSection = section;
			}
		}
	}

	static void showOverlay(ContactListActivity activity, String text) {
		activity.overlayText.setText(text);
		activity.overlayText.setVisibility(View.VISIBLE);
		// Removing the pending hide before reposting makes each call keep the overlay up for a
		// full second after the latest letter.
		activity.overlayHandler.removeCallbacks(activity);
		activity.overlayHandler.postDelayed(activity, 1000L);
	}

	/**
	 * Only the first character decides the key: "bob" gives "B", "*Amy" gives the secondary label,
	 * and "1abc", "" or null give "#".
	 */
	static String sectionKey(String name) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		
		String headChar = name.substring(0, 1);
		if (ALPHA_PATTERN.matcher(headChar).matches()) {
			return headChar.toUpperCase();
		}
		
		if (headChar.equals("*")) {
			return "副号联系人";
		}
		
		return "#";
	}

	/**
	 * Unlike markSecondary, this does not check the prefix before writing the name passed through
	 * stripWildcard.
	 */
	static void unmarkSecondary(ContactListActivity activity, long contactId, String name) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, AppHelper.stripWildcard(name));
		String whereClause = String.format("%s=? and %s=?", "mimetype", "contact_id");
		activity.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, whereClause,
			new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, String.valueOf(contactId) });
	}
	
	private void queryContacts(String conditon) {
		// Token 50 is the only query token used. Cancelling drops an older search that has not yet
		// run, so it cannot replace newer results.
		queryHandler.cancelOperation(50);

		Uri uri;
		if (TextUtils.isEmpty(conditon)) {
			uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		}
		else {
			// Encoding keeps spaces and slashes in the search text inside one path segment of the
			// filter URI.
			uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(conditon));
		}
				
		// LOCALIZED collation orders sort keys by the device locale, and sections and positions
		// are built on that order.
		queryHandler.startQuery(50, null, uri, CONTACT_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	static boolean checkLoginForDial(ContactListActivity activity) {
		return activity.requireLogin(true);
	}

	static boolean checkLoginForEdit(ContactListActivity activity) {
		return activity.requireLogin(false);
	}
	
	final void unregisterObserver() {
		getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	public void afterTextChanged(Editable s) {
		queryContacts(s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}
	
	/**
	 * Only request code 0 triggers unregistering the contact observer.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 0) {
			unregisterObserver();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		
		listView = (ListView) findViewById(R.id.lvContact);
		adapter = new ContactListAdapter(this, this);
		listView.setAdapter(adapter);
		contactLookup = new ContactInfoLoader(this, adapter);

		queryHandler = new ContactListQueryHandler(this, this);
		// A null condition loads every phone row through the unfiltered URI.
		queryContacts(null);
		
		sideBar = (AlphaSideBar) findViewById(R.id.sideBar);
		overlayText = (TextView) findViewById(R.id.tvOverlay);
		searchEdit = (EditText) findViewById(R.id.edtSearch);
		searchEdit.addTextChangedListener(this);
		sideBar.setListView(listView);
		// The observer is created here but not registered in this method.
		contentObserver = new ContactChangeObserver(this, new Handler());
	}
	
	protected void onDestroy() {
		super.onDestroy();
		contactLookup.stop();
	}
	
	/**
	 * The loader is stopped whenever the screen leaves the foreground and restarted in onResume.
	 */
	protected void onPause() {
		super.onPause();
		contactLookup.stop();
	}
	
	protected void onResume() {
		super.onResume();
		contactLookup.start();
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}
	
	/**
	 * Posted by showOverlay with a delay. It hides the overlay letter.
	 */
	public void run() {
		overlayText.setVisibility(View.GONE);
	}
}
