/*
 * Long-click action for a secondary contact in ContactActivity's list. It offers a single option
 * and calls unmarkSecondary with the id and name tags.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;

final class RemoveSecondaryLongClickListener implements View.OnLongClickListener {
	final ContactActivityAdapter adapter;

	RemoveSecondaryLongClickListener(ContactActivityAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onLongClick(View v) {
		// Option 0 is the only entry in CANCEL_SECONDARY_MENU.
		int option = DialogUtils.showListDialog(this.adapter.activity, "联系人管理", ContactActivity.CANCEL_SECONDARY_MENU);
		if (option == 0) {
			this.adapter.activity.unmarkSecondary((Long) v.getTag(R.id.btnDial1), (String) v.getTag(R.id.btnDial2));
		}

		// Returning true consumes the long click, so no regular click follows.
		return true;
	}
}
