/*
 * SMS action in the contact-list popup menu. It looks up a conversation thread for the number and
 * opens SmsDetailActivity with the number and thread id when one exists, or NewSmsActivity with
 * only the number otherwise. The popup is dismissed after the activity starts.
 */
package com.taldedex.mobile.yjdh.contact;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;

final class ContactListSmsMenuClickListener implements View.OnClickListener {
	final ContactListMenuClickListener outer;
	final String phoneNumber;
	final QuickActionWindow popupWindow;
	
	ContactListSmsMenuClickListener(ContactListMenuClickListener parent, String phoneNumber, QuickActionWindow popupWindow) {
		this.outer = parent;
		this.phoneNumber = phoneNumber;
		this.popupWindow = popupWindow;
	}

	public final void onClick(View view) {
		String threadId = null;
		// The number is appended to the by-phone URI, and only the first returned thread_id is
		// used.
		Cursor cursor = outer.adapter.activity.getContentResolver().query(Uri.withAppendedPath(ContactListActivity.MMS_BY_PHONE_URI, phoneNumber), new String[] {"thread_id"}, null, null, null);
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
		// Both null and empty thread ids fall through to composing a new message.
		if (TextUtils.isEmpty(threadId)) {
			intent = new Intent(outer.adapter.activity, NewSmsActivity.class);
			intent.putExtra("number", phoneNumber);
		} else {
			intent = new Intent(outer.adapter.activity, SmsDetailActivity.class);
			intent.putExtra("number", phoneNumber);
			intent.putExtra("threadId", threadId);
		}
		
		outer.adapter.activity.startActivity(intent);
		this.popupWindow.dismiss();
	}
}
