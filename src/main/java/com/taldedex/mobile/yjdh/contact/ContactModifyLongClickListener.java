/*
 * On long press, shows the set labels; choosing entry 0 marks the contact identified by the view's
 * Long and String tags through markSecondary, and any other choice does nothing.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;

final class ContactModifyLongClickListener implements View.OnLongClickListener {
	final ContactListAdapter owner;

	ContactModifyLongClickListener(ContactListAdapter contactListAdapter) {
		owner = contactListAdapter;
	}

	@Override 
	public final boolean onLongClick(View v) {
		int choice = DialogUtils.showListDialog(owner.activity, "联系人管理", ContactListActivity.SET_SECONDARY_LABELS);
		if (choice == 0) {
			ContactListActivity.markSecondary(owner.activity,
					(Long) v.getTag(R.id.btnDial1),
					(String) v.getTag(R.id.btnDial2));
		}
		// Returning true consumes the event.
		return true;
	}
}
