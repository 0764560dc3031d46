/*
 * Dial action in the contact-list popup menu. It dials with mode 1 only after the dial login check
 * passes, then closes the popup.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class ContactListDialClickListener implements View.OnClickListener {
	final ContactListMenuClickListener outer;
	final String phoneNumber;
	final QuickActionWindow popupWindow;
	
	ContactListDialClickListener(ContactListMenuClickListener outer, String phoneNumber, QuickActionWindow popupWindow) {
		this.outer = outer;
		this.phoneNumber = phoneNumber;
		this.popupWindow = popupWindow;
	}

	public final void onClick(View view) {
		if (ContactListActivity.checkLoginForDial(this.outer.adapter.activity)) {
			// The popup is dismissed only when the login check passes and the dial call returns.
			AppHelper.dialNumber(this.outer.adapter.activity, 1, ContactListActivity.getUserStatus(), this.phoneNumber);
			this.popupWindow.dismiss();
		}
	}
}
