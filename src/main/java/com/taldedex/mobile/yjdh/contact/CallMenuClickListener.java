/*
 * Dials a contact's number from a quick-action popup, passing mode 2 and the list activity's
 * status, then dismisses the popup.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class CallMenuClickListener implements View.OnClickListener {
	final ContactListMenuClickListener owner;
	final String phoneNumber;
	final QuickActionWindow popupWindow;

	CallMenuClickListener(ContactListMenuClickListener menu,
			String number, QuickActionWindow actionWindow) {
		owner = menu;
		phoneNumber = number;
		popupWindow = actionWindow;
	}

	@Override
	public final void onClick(View v) {
		// Reaches the activity through the owning menu's adapter.
		AppHelper.dialNumber(owner.adapter.activity, 2, ContactListActivity.getStatus(),phoneNumber);
		popupWindow.dismiss();
	}
}
