/*
 * Shows the call history for one number, with actions to dial it in two modes, message it,
 * blacklist it, add it as a contact and delete its records. onCreate reads number, showType,
 * serviceType and moveHead from the intent and fills the header from a contact lookup. It then
 * starts an asynchronous call log query, and CallDetailQueryHandler binds the result to callList
 * through CallLogAdapter, which reads the icon fields loaded here. serviceType and moveHead decide
 * whether the 118333 prefix is matched or added when querying and deleting.
 */
package com.taldedex.mobile.yjdh.dial;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.foundation.widget.ImageButtonEx;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.contacts.ContactHelper;
import com.taldedex.mobile.yjdh.model.ContactInfo;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;

public class CallDetailActivity extends ServiceBaseActivity implements
		OnClickListener {

	private static final String[] PROJECTION = new String[] { Calls._ID,
			Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.DURATION };
	private static final Uri MMS_BY_PHONE_URI = Uri
			.parse("content://mms-sms/messages/byphone");

	/**
	 * CallLogAdapter reads these for each row, so they are loaded before the query starts.
	 */
	Drawable callInIcon, callOutIcon, callMissIcon;
	Drawable primaryIcon, secondaryIcon;

	private CallDetailQueryHandler queryHandler;
	/**
	 * Set here first; CallDetailQueryHandler then appends the row count to its text.
	 */
	TextView nameView;
	ListView callList;
	private ImageButtonEx addContactButton;
	private String number;
	/**
	 * 1 selects call records for the list and for deletion; any other value selects SMS.
	 */
	private int showType;
	private int serviceType;
	private boolean moveHead;

	/**
	 * Deletes by exact number, so the prefix is added first when the records carry it; reassigning
	 * the parameter leaves the number field unchanged.
	 */
	private void deleteRecords(String number) {
		if (showType == 1) { // 通话记录
			if (serviceType == 1 && moveHead) {
				// For example, 13800000000 becomes 11833313800000000.
				number = "118333" + number;
			}
			// A failed delete shows the exception message in an alert instead of propagating.
			try {
				this.getContentResolver().delete(
						CallLog.Calls.CONTENT_URI,
						CallLog.Calls.NUMBER + "=?",
						new String[] { number });
			} catch (Exception e) {
				DialogUtils.showAlertDialog(CallDetailActivity.this, "错误提示", e
						.getMessage());
			}
		} else {// 短信记录
			if (serviceType == 1) {
				// The SMS path adds the prefix for serviceType 1 regardless of moveHead.
				number = "118333" + number;
			}
			Cursor cursor = getContentResolver().query(Uri.parse("content://sms"),
					new String[] { BaseColumns._ID, "thread_id" },
					"address=?", new String[] {number}, "_id DESC");
			// Each matching message yields its thread id, and that whole conversation is deleted;
			// rows in the same thread repeat the delete.
			while (cursor.moveToNext()) {
				long threadId = cursor.getLong(1);
				Uri uri = Uri.parse("content://sms/conversations/" + threadId);
				getContentResolver().delete(uri, null, null);
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrimaryDial:
			// The primary button dials with mode 2 and the secondary with mode 1.
			AppHelper.dialNumber(this, 2, getStatus(), number);
			break;
		case R.id.btnSecondaryDial:
			AppHelper.dialNumber(this, 1, getStatus(), number);
			break;
		case R.id.btnSms:
			String threadId = null;
			// Looks up an existing thread for the number. A found thread opens that conversation,
			// and no thread opens a new message; both carry the number extra.
			Cursor cursor = getContentResolver()
					.query(Uri.withAppendedPath(MMS_BY_PHONE_URI,
							number), new String[] { "thread_id" },
							null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					threadId = cursor.getString(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Intent intent;
			if (TextUtils.isEmpty(threadId)) {
				intent = new Intent(this, NewSmsActivity.class);
				intent.putExtra("number", number);
			} else {
				intent = new Intent(this, SmsDetailActivity.class);
				intent.putExtra("number", number);
				intent.putExtra("threadId", threadId);
			}
			this.startActivity(intent);
			break;
		case R.id.btnBlacklist:
			if (requireLogin(true)) {
				String primaryNumber = this.getPrimaryNumber();
				Response response = getStore().addBlackPhone(
						primaryNumber, number);
				int retCode = response.getResult().getResultCode();
				// Result codes 0 and 1008 both report success; any other code shows the response's
				// description.
				switch (retCode) {
				case 0:
				case 1008:
					DialogUtils.showMessage(this, "黑名单添加成功");
					break;
				default:
					DialogUtils.showMessage(this, response.getResult()
							.getResultDesc());
					break;
				}
			}
			break;
		case R.id.btnAddContact:
			if (requireLogin(true)) {
				// Opens the system contact editor with the number prefilled, using request code 0.
				intent = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.btnDelCallLog:
			// Both branches differ only in the prompt; the delete runs only when the dialog
			// returns 100.
			if (showType == 1) {
				int answer = DialogUtils.showConfirmDialog(CallDetailActivity.this, "确认删除", "您确定要删除该号码下的所有通话记录？");
				if (answer == 100) {
					deleteRecords(number);
				}
			} else {
				int answer = DialogUtils.showConfirmDialog(CallDetailActivity.this, "确认删除", "您确定要删除该号码下的所有短信记录？");
				if (answer == 100) {
					deleteRecords(number);
				}
			}
			// The screen closes whether or not the user confirmed.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.call_detail);
		callInIcon = getResources().getDrawable(R.drawable.call_in);
		callOutIcon = getResources().getDrawable(R.drawable.call_out);
		callMissIcon = getResources().getDrawable(R.drawable.call_miss);
		primaryIcon = getResources().getDrawable(R.drawable.primary);
		secondaryIcon = getResources().getDrawable(R.drawable.secondary);
		nameView = (TextView) findViewById(R.id.tvName);
		callList = (ListView) findViewById(R.id.lvCall);
		addContactButton = (ImageButtonEx) findViewById(R.id.btnAddContact);

		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		// The local serviceType defaults to -1 and drives the query below, while the field
		// defaults to 2 and drives deleteRecords. A missing extra therefore applies no prefix
		// filter to the query.
		int serviceType = intent.getIntExtra("serviceType", -1);
		showType = intent.getIntExtra("showType", 1);
		this.serviceType = intent.getIntExtra("serviceType", 2);
		moveHead = intent.getBooleanExtra("moveHead", false);

		((TextView) findViewById(R.id.tvNumber)).setText(number);
		// For SMS the list is hidden, but the call log query still runs.
		if (showType == 1) {
			callList.setVisibility(View.VISIBLE);
		} else {
			callList.setVisibility(View.INVISIBLE);
		}
		ContactInfo info = ContactHelper.lookupContact(this, number);
		// A known contact shows its name and photo and hides the add button; otherwise the number
		// is shown as the name.
		if (info != null) {
			((TextView) findViewById(R.id.tvName)).setText(info.displayName);
			((ImageView) findViewById(R.id.imgPhoto)).setImageBitmap(info.photo);
			addContactButton.setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.tvName)).setText(number);
			addContactButton.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btnSecondaryDial).setOnClickListener(this);
		findViewById(R.id.btnPrimaryDial).setOnClickListener(this);
		findViewById(R.id.btnSms).setOnClickListener(this);
		findViewById(R.id.btnBlacklist).setOnClickListener(this);
		findViewById(R.id.btnDelCallLog).setOnClickListener(this);
		addContactButton.setOnClickListener(this);

		queryHandler = new CallDetailQueryHandler(this, this);
		// Matches numbers ending with the given one; for example, the argument %13800000000 also
		// matches 11833313800000000.
		String selection = CallLog.Calls.NUMBER + " like ?";
		String[] selectionArgs = new String[] { "%" + number };
		if (serviceType == 1) {
			if (moveHead) { // 是否移位
				// With moveHead, keeps only suffix matches that start with 118333 and are longer
				// than 11 digits.
				selection += " and (" + CallLog.Calls.NUMBER + " like '"
						+ "118333" + "%' and length("
						+ CallLog.Calls.NUMBER + ")>11)";
			} else {
				// Without moveHead, only the exact number matches.
				selection = CallLog.Calls.NUMBER + " =?";
				selectionArgs = new String[] { String.valueOf(number) };
			}
		} else if (serviceType == 2) {
			// Type 2 keeps suffix matches that lack the prefix or have at most 11 digits.
			selection += " and (" + CallLog.Calls.NUMBER + " not like '"
					+ "118333" + "%' or length("
					+ CallLog.Calls.NUMBER + ")<=11)";
		}
		// CallDetailQueryHandler ignores the token 50 and the null cookie, and binds the cursor to
		// callList.
		queryHandler.startQuery(50, null, CallLog.Calls.CONTENT_URI,
				PROJECTION, selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
}
