/*
 * Lists phone rows sorted by sort key, records where each initial-letter group starts for the side
 * bar, flashes the chosen letter in an overlay, and returns the selected contacts when confirm is
 * tapped. The query runs asynchronously through ContactQueryHandler, and the adapter and side bar
 * are wired up before it starts.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.AlphaSideBar;
import com.taldedex.mobile.yjdh.BaseActivity;
import com.taldedex.mobile.yjdh.widget.ContactsEditText.SpanContact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择短信收信人: 按首字母分组的联系人, 可多选, 确定后以附加数据 contacts 返回。
 */
public class ContactSelectActivity extends BaseActivity implements View.OnClickListener,
		Runnable {

	/**
	 * Index 3, sort_key, is the column getIndicator reads.
	 */
	private static final String[] PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
			Phone.NUMBER, "sort_key" };

	ArrayList<SpanContact> selectedContacts = new ArrayList<SpanContact>();
	HashMap<String, SpanContact> selectedContactMap = new HashMap<String, SpanContact>();
	/** 分组首字母到该组第一行位置 */
	SparseIntArray sectionPositions = new SparseIntArray();
	ContactSelectAdapter contactAdapter;
	private TextView overlayText;
	private Handler handler = new Handler();

	/**
	 * 分组标识: 首个英文字母(大写), 没有则为 #。
	 */
	static String getIndicator(String sortKey) {
		// Examples: "zhang" gives "Z", while "123" or an empty or null key gives "#".
		if (!TextUtils.isEmpty(sortKey)) {
			char c = Character.toUpperCase(sortKey.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_select);

		ListView listView = (ListView) findViewById(R.id.lvContact);
		contactAdapter = new ContactSelectAdapter(this, this);
		listView.setAdapter(contactAdapter);
		((AlphaSideBar) findViewById(R.id.sideBar)).setListView(listView);
		overlayText = (TextView) findViewById(R.id.tvOverlay);
		findViewById(R.id.btnConfirm).setOnClickListener(this);

		new ContactQueryHandler(this, this).startQuery(0, null, Phone.CONTENT_URI, PROJECTION,
				null, null, "sort_key COLLATE LOCALIZED asc");
	}

	void onContactsLoaded(Cursor cursor) {
		sectionPositions.clear();
		if (cursor != null) {
			String last = "";
			// Rows are sorted by sort_key, so equal indicators are adjacent and only the first row
			// of each group is stored; if a letter shows up again later, put replaces its
			// position. Example: indicators A, A, B give A at 0 and B at 2. An empty cursor stores
			// nothing.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String indicator = getIndicator(cursor.getString(3));
				if (!indicator.equals(last)) {
					sectionPositions.put(indicator.charAt(0), cursor.getPosition());
					last = indicator;
				}
			}
		}
	}

	/**
	 * 显示选中的首字母, 一秒后隐藏。
	 */
	void onSectionSelected(String section) {
		overlayText.setText(section);
		overlayText.setVisibility(View.VISIBLE);
		// Removing first restarts the one-second timer, so the overlay hides one second after the
		// last selection.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 1000L);
	}

	@Override
	public void run() {
		overlayText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The ArrayList goes in as a Serializable extra, which NewSmsActivity reads back with
		// getSerializableExtra.
		setResult(RESULT_OK, new Intent().putExtra("contacts", selectedContacts));
		finish();
	}
}
