/*
 * Lists the phone's contact numbers with a search bar, an alphabet side bar and a switch between
 * two groups: names ending in * and all other names. Each edit of the search text or flip of the
 * switch restarts an asynchronous query through ContactQueryHandler under token 50.
 * buildLetterIndex, given a result cursor, records where each initial letter starts and counts the
 * distinct contacts. Marking a contact as secondary adds it to the 副号 group and appends * to its
 * name, and unmarking reverses both. Before the new-contact screen opens, the newest contact id is
 * saved so the result can reveal whether a contact was added.
 */
package com.taldedex.mobile.yjdh.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.AlphaSideBar;
import com.taldedex.mobile.foundation.widget.SlipButton;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.ContactHelper;
import com.taldedex.mobile.yjdh.contacts.ContactInfoLoader;
import com.taldedex.mobile.yjdh.contacts.ContactNameUtils;

import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ContactActivity extends ServiceBaseActivity implements
		TextWatcher, View.OnClickListener, SlipButton.OnSlipListener, Runnable {

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit reruns the query in the current mode, with the full text as the filter.
		queryContacts(this.searchMode, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 0 is the new-contact screen. A newest id above the one saved before launch means
		// a contact was created, so it is marked secondary at once. With no contacts,
		// getLastContact yields "0".
		if (requestCode == 0) {
			String[] lastContact = getLastContact();
			int id = Integer.valueOf(lastContact[0]);

			if (id > this.lastContactId)
				markSecondary(id, lastContact[1]);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnNewContact:
			// The newest id is saved before launching so that onActivityResult has something to
			// compare against.
			if (this.requireLogin(true)) {
				// 新建联系人
				this.lastContactId = Integer.valueOf(getLastContact()[0]);
				this.startActivityForResult(new Intent(Intent.ACTION_INSERT,
						Contacts.CONTENT_URI), 0);
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		this.contactList = (ListView) findViewById(R.id.lvContact);
		View searchBar = LayoutInflater.from(this).inflate(
				R.layout.contact_search_bar, null);
		
		this.contactList.addHeaderView(searchBar);
		this.adapter = new ContactActivityAdapter(this, this);
		this.contactList.setAdapter(adapter);
		this.contactLookup = new ContactInfoLoader(this, adapter);
		this.queryHandler = new ContactQueryHandler(this, this);
		this.sideBar = (AlphaSideBar) findViewById(R.id.sideBar);
		this.overlayText = (TextView) findViewById(R.id.tvOverlay);

		findViewById(R.id.btnNewContact).setOnClickListener(this);
		this.searchEdit = (EditText) searchBar.findViewById(R.id.edtSearch);
		this.searchEdit.addTextChangedListener(this);
		this.sideBar.setListView(this.contactList);

		SlipButton button = (SlipButton) findViewById(R.id.slipbtnContact);
		button.setOnSlipListener(this);

		this.queryContacts(this.searchMode, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is stopped on both pause and destroy and is started again in onResume.
		this.contactLookup.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.contactLookup.stop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring lastContactId lets a result that arrives after the activity was recreated
		// still compare against the id saved before the insert screen opened.
		this.lastContactId = savedInstanceState.getInt("lastContact");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.contactLookup.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("lastContact", this.lastContactId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSlip(int currentState) {
		// State 0 selects mode 1 (names ending in *) and any other state selects mode 2; both
		// clear the filter instead of reusing the search text.
		if (currentState == 0) {
			this.searchMode = 1;
			this.queryContacts(this.searchMode, "");
		} else {
			this.searchMode = 2;
			this.queryContacts(this.searchMode, "");
		}

		this.slipPosition = currentState;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void run() {
		this.overlayText.setVisibility(View.GONE);
	}

	private void queryContacts(int mode, String key) {
		// Tries to cancel any not-yet-started query with token 50 before the new one is queued.
		queryHandler.cancelOperation(50);

		Uri uri = TextUtils.isEmpty(key) ? Phone.CONTENT_URI : Uri
				.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(key));
		// Mode 1 produces display_name like '%*', which matches names ending in *; mode 2 negates
		// it. Rows are sorted by sort_key in locale order, which the letter index depends on.
		String selection = mode == 1 ? String.format("%s like '%%%s'", Phone.DISPLAY_NAME, "*") :
			String.format("%s not like '%%%s'", Phone.DISPLAY_NAME, "*");
		queryHandler.startQuery(50, null, uri, PROJECTION, selection,
				null, "sort_key COLLATE LOCALIZED asc");
	}

	void markSecondary(long contactId, String name) {
		// Names already ending in * are skipped, so marking twice does not add a second *.
		if (!name.endsWith("*")) {
			// 设定为副号联系人
			ContactHelper.addContactToGroup(this, "副号", contactId);

			// 更新联系人姓名
			String newName = name + "*";
			ContentValues values = new ContentValues();

			values.put("display_name", newName);
			// The new name is written twice: to the raw contact rows and to that contact's
			// structured-name data row, both selected by contact id.
			getContentResolver().update(RawContacts.CONTENT_URI, values,
					"contact_id=" + contactId, null);
			values.clear();

			// 更新数据字段中的联系人姓名
			values.put(StructuredName.DISPLAY_NAME, newName);

			String selection = String.format("%s=? and %s=?",
					Data.MIMETYPE, Data.CONTACT_ID);
			this.getContentResolver().update(
					Data.CONTENT_URI,
					values,
					selection,
					new String[] { StructuredName.CONTENT_ITEM_TYPE,
							String.valueOf(contactId) });
		}
	}

	/**
	 * 根据查询结果建立首字母索引，并统计联系人数量
	 */
	void buildLetterIndex(Cursor cursor) {
		if (cursor != null) {
			this.letterPositions.clear();
			// A letter's position is stored at each change of letter, and a later change to the
			// same letter overwrites it. An empty cursor skips the loop, so the hint shows a count
			// of 0.
			cursor.moveToFirst();

			String lastLetter = "";
			long lastContact = -1L;
			int count = 0;

			while (!cursor.isAfterLast()) {
				// Column 3 is sort_key per PROJECTION. For example, sort keys AN, AO and BAI at
				// rows 0–2 store A→0 and B→2.
				String letter = sortLetter(cursor.getString(3));

				if (!lastLetter.equals(letter)) {
					this.letterPositions.put(letter.charAt(0), cursor.getPosition());
					lastLetter = letter;
				}

				// 同一联系人的多个号码只计数一次
				long contactId = cursor.getLong(4);

				// Only a change of contact_id from the previous row is counted, so ids 7, 7, 9
				// give 2.
				if (lastContact != contactId) {
					count++;
					lastContact = contactId;
				}

				cursor.moveToNext();
			}

			this.searchEdit.setHint(String.format("共%d位联系人", count));
		}
	}

	/**
	 * 显示当前选中的首字母，一秒后自动隐藏
	 */
	void showOverlay(String letter) {
		this.overlayText.setText(letter);
		this.overlayText.setVisibility(View.VISIBLE);
		// Removing pending callbacks first restarts the one-second timer, so repeated calls keep
		// the overlay up until one second after the last call.
		this.overlayHandler.removeCallbacks(this);
		this.overlayHandler.postDelayed(this, 1000L);
	}

	/**
	 * Unlike markSecondary, this does not check the name first; ContactNameUtils.restoreName
	 * produces the restored name, and the same two tables are updated.
	 */
	void unmarkSecondary(long contactId, String name) {
		// 取消副号联系人
		ContactHelper.removeContactFromGroup(this, "副号", contactId);

		// 恢复联系人姓名
		String newName = ContactNameUtils.restoreName(name);
		ContentValues values = new ContentValues();

		values.put("display_name", newName);
		getContentResolver().update(RawContacts.CONTENT_URI, values,
				"contact_id=" + contactId, null);
		values.clear();

		values.put(StructuredName.DISPLAY_NAME, newName);

		String selection = String.format("%s=? and %s=?",
				Data.MIMETYPE, Data.CONTACT_ID);
		this.getContentResolver().update(
				Data.CONTENT_URI,
				values,
				selection,
				new String[] { StructuredName.CONTENT_ITEM_TYPE,
						String.valueOf(contactId) });
	}

	/**
	 * 判别出字符串中的首个英文字母
	 * 
	 * @param src
	 *            需要判别的字符串
	 * @return 该字符串的首个英文字母（大写），没有则返回#
	 */
	static String sortLetter(String src) {
		// Drops leading characters until one is an ASCII letter, so 3abc gives A. Null, empty or
		// letter-free input gives #.
		while (!TextUtils.isEmpty(src)) {
			String firstChar = src.substring(0, 1);
			
			if (LETTER_PATTERN.matcher(firstChar).matches())
				return firstChar.toUpperCase();
			
			src = src.substring(1);
		}

		return "#";
	}

	private String[] getLastContact() {
		// Defaults to id "0" and an empty name when no row comes back, so Integer.valueOf on the
		// result does not fail. Sorting by _ID descending with limit 1 fetches the highest id,
		// which the new-contact flow treats as the newest.
		String[] result = new String[] { "0", "" };
		Cursor cursor = this.managedQuery(
				Contacts.CONTENT_URI, new String[] { Contacts._ID,
						Contacts.DISPLAY_NAME }, null, null,
				Contacts._ID + " desc limit 1");

		if (cursor != null && cursor.moveToFirst()) {
			result[0] = cursor.getString(0);
			result[1] = cursor.getString(1);
		}

		return result;
	}

	private static final Pattern LETTER_PATTERN = Pattern.compile("^[A-Za-z]+$");

	/**
	 * Column order matters: buildLetterIndex reads index 3 as sort_key and index 4 as the contact
	 * id.
	 */
	private static final String[] PROJECTION = new String[] {
			Phone._ID,
			Phone.DISPLAY_NAME,
			Phone.NUMBER,
			"sort_key",
			Phone.CONTACT_ID
	};

	static final Uri MMS_BY_PHONE_URI = Uri
			.parse("content://mms-sms/messages/byphone");

	static final String[] SET_SECONDARY_MENU = { "设为副号联系人" };
	static final String[] CANCEL_SECONDARY_MENU = { "取消副号联系人" };

	ContactActivityAdapter adapter;
	ListView contactList;
	EditText searchEdit;
	TextView overlayText;
	/**
	 * Maps an initial letter's char code to the list position where that letter starts; it is
	 * filled by buildLetterIndex.
	 */
	SparseIntArray letterPositions = new SparseIntArray();
	Handler overlayHandler = new Handler();
	ContactInfoLoader contactLookup = null;
	private int pendingId = -1;
	private int lastContactId = -1;
	private int searchMode = 1;
	private int slipPosition = 0;

	private AlphaSideBar sideBar;
	private ContactQueryHandler queryHandler;

}
