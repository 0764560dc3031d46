/*
 * Secondary dial action of ContactActivity's popup. It dials with mode 1 only after
 * requireLogin(true) passes.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class SecondaryDialClickListener implements View.OnClickListener {
	final ContactMenuClickListener outer;
	final String phoneNumber;
	final QuickActionWindow popupWindow;
	
	SecondaryDialClickListener(ContactMenuClickListener outer, String phoneNumber, QuickActionWindow popupWindow) {
		this.outer = outer;
		this.phoneNumber = phoneNumber;
		this.popupWindow = popupWindow;
	}

	public final void onClick(View view) {
		if (this.outer.adapter.activity.requireLogin(true)) {
			AppHelper.dialNumber(this.outer.adapter.activity, 1, ContactActivity.getUserStatus(), this.phoneNumber);
			// If the login check fails, the popup stays open.
			this.popupWindow.dismiss();
		}
	}
}
