/*
 * Primary dial action of ContactActivity's popup: it dials with mode 2 and closes the popup.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class PrimaryDialClickListener implements View.OnClickListener {
	final ContactMenuClickListener outer;
	final String phoneNumber;
	final QuickActionWindow popupWindow;
	
	PrimaryDialClickListener(ContactMenuClickListener outer, String phoneNumber, QuickActionWindow popupWindow) {
		this.outer = outer;
		this.phoneNumber = phoneNumber;
		this.popupWindow = popupWindow;
	}

	public final void onClick(View view) {
		// Unlike the secondary dial, this runs without a login check.
		AppHelper.dialNumber(this.outer.adapter.activity, 2, ContactActivity.getUserStatus(), this.phoneNumber);
		this.popupWindow.dismiss();
	}
}
