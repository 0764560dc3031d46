/*
 * Builds a new SMS from a recipients field and a content field, then hands the numbers, text, send
 * method and user status to AppHelper.buildSmsUri and closes once that returns a URI. Recipients
 * come from the number extra, the contact picker, the lookup list or typed text, and each is
 * appended to the field as a contact. Typing switches between a number search list and a contact
 * filter list, depending on whether the untokenized text is all digits.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.foundation.widget.SlipButton;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.contacts.ContactHelper;
import com.taldedex.mobile.yjdh.model.ContactInfo;
import com.taldedex.mobile.yjdh.widget.ContactsEditText;
import com.taldedex.mobile.yjdh.widget.ContactsEditText.SpanContact;
import com.taldedex.mobile.yjdh.widget.NumberListView;

import java.util.ArrayList;

/**
 * 新短信(附加数据 number, content, type): 收信人以联系人块显示, 输入数字时列出匹配号码, 输入其它文字时
 * 列出匹配联系人; 按副号(118333 前缀)或主号逐个发送。
 */
public class NewSmsActivity extends ServiceBaseActivity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener, SlipButton.OnSlipListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/** 顺序与 ContactLookupAdapter 的列索引一致 */
	static final String[] CONTACT_PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
			Phone.NUMBER };

	ContactsEditText contactsEditText;
	private EditText contentEdit;
	private NumberListView numberListView;
	private ListView lookupList;
	private ContactLookupAdapter lookupAdapter;
	/**
	 * Message type from the type extra, 0 when absent, passed on to buildSmsUri.
	 */
	private int type;
	/** 附加数据中的收信人, 输入框布局后转为联系人块 */
	private String number;
	/** 1 副号发送, 2 主号发送 */
	private int method = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);

		contactsEditText = (ContactsEditText) findViewById(R.id.edtNumber);
		contentEdit = (EditText) findViewById(R.id.edtContent);
		numberListView = (NumberListView) findViewById(R.id.lvNumber);
		numberListView.setOnNumberSelectedListener(new SmsNumberSelectListener(this));
		lookupList = (ListView) findViewById(R.id.lvContact);
		lookupAdapter = new ContactLookupAdapter(this, this, null);
		lookupList.setAdapter(lookupAdapter);
		lookupList.setOnItemClickListener(this);
		findViewById(R.id.btnAddContact).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		((SlipButton) findViewById(R.id.slipbtnService)).setOnSlipListener(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		contentEdit.setText(intent.getStringExtra("content"));
		number = intent.getStringExtra("number");
		contactsEditText.addTextChangedListener(this);
		// This listener stays registered; the number check in onGlobalLayout keeps the work to one
		// pass.
		contactsEditText.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		// Clearing number afterwards makes later layouts do nothing; a number with no contact is
		// shown as itself.
		if (number != null) {
			// 与联系人选择界面同名, 重复选择时视为同一收信人
			ContactInfo info = ContactHelper.lookupContact(this, number);
			ArrayList<SpanContact> contacts = new ArrayList<SpanContact>();
			contacts.add(new SpanContact(info == null ? number : info.displayName, number));
			contactsEditText.appendChoosedContacts(contacts);
			number = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only an OK result carries the contacts extra.
		if (resultCode == RESULT_OK) {
			contactsEditText.appendChoosedContacts((ArrayList) data.getSerializableExtra("contacts"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddContact:
			startActivityForResult(new Intent(this, ContactSelectActivity.class), 0);
			break;
		case R.id.btnSend:
			// Typed text that is not yet a contact is turned into one first, so it is counted
			// among the recipients.
			contactsEditText.changeTextToSpan();
			String numbers = contactsEditText.getChoosedNumber();
			String text = contentEdit.getText().toString();
			if (TextUtils.isEmpty(numbers)) {
				DialogUtils.showMessage(this, "收信人不能为空");
			} else if (TextUtils.isEmpty(text)) {
				DialogUtils.showMessage(this, "短信内容不能为空");
			} else if ((method != 1 || requireLogin(true))
					&& AppHelper.buildSmsUri(this, type, method, getStatus(), numbers, text) != null) {
				// Sending by secondary number (method 1) needs a logged-in user; when that is
				// missing, requireLogin opens a screen and buildSmsUri is not called, while the
				// primary method skips the check. The screen closes only when a URI comes back.
				finish();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) lookupAdapter.getItem(position);
		ArrayList<SpanContact> contacts = new ArrayList<SpanContact>();
		// Columns 1 and 2 are the display name and the number, in CONTACT_PROJECTION order.
		contacts.add(new SpanContact(cursor.getString(1), cursor.getString(2)));
		contactsEditText.appendChoosedContacts(contacts);
	}

	@Override
	public void onSlip(int index) {
		// Slip position 0 selects method 1, any other position method 2.
		method = index == 0 ? 1 : 2;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input = contactsEditText.getUnspanText().trim();
		// The whole text must match. Examples: "138" shows the number list and searches it; "zh"
		// or "13a" shows the lookup list and filters it; empty text hides both and starts nothing.
		boolean digits = input.matches("[0-9]+");
		numberListView.setVisibility(digits ? View.VISIBLE : View.GONE);
		lookupList.setVisibility(digits || input.length() == 0 ? View.GONE : View.VISIBLE);
		if (digits) {
			numberListView.startSearch(input);
		} else if (input.length() > 0) {
			lookupAdapter.getFilter().filter(input);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
