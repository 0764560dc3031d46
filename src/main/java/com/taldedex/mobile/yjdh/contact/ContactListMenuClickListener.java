/*
 * Opens a quick-action popup next to a tapped contact row with three actions: dial with mode 1,
 * SMS, and call. The number comes from the row's btnDial0 tag, which ContactListAdapter sets. Each
 * action listener receives this listener, the number and the popup so it can reach the activity
 * and dismiss the popup.
 */
package com.taldedex.mobile.yjdh.contact;

import android.graphics.Rect;
import android.view.View;

import com.evvito.quickaction.QuickActionWindow;
import com.taldedex.mobile.R;

final class ContactListMenuClickListener implements View.OnClickListener {
	final ContactListAdapter adapter;

	ContactListMenuClickListener(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View clickedView) {
		int[] screenPos = new int[2];
		clickedView.getLocationInWindow(screenPos);
		// The anchor rectangle starts at the row's top-left corner in window coordinates, is 130
		// px wide and is as tall as the row.
		Rect displayFrame = new Rect(screenPos[0], screenPos[1],
				screenPos[0] + 130,
				screenPos[1] + clickedView.getHeight());
		QuickActionWindow popupMenu = new QuickActionWindow(
				this.adapter.activity, clickedView, displayFrame);

		// This tag holds the number after prefix stripping and normalization in bindView.
		String phoneNumber = (String) clickedView.getTag(R.id.btnDial0);

		popupMenu.addItem(adapter.activity.getResources().getDrawable(R.drawable.dial_secondary), null,
				new ContactListDialClickListener(this, phoneNumber, popupMenu));
		popupMenu.addItem(adapter.activity.getResources().getDrawable(R.drawable.sms_primary), null,
				new ContactListSmsMenuClickListener(this, phoneNumber, popupMenu));
		popupMenu.addItem(adapter.activity.getResources().getDrawable(R.drawable.dial_primary), null,
				new CallMenuClickListener(this, phoneNumber, popupMenu));
		// Items appear in the order added: dial, SMS, then call.
		popupMenu.show();
	}
}
