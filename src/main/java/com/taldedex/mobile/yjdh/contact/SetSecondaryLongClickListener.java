/*
 * Long-click action for a non-secondary contact in ContactActivity's list. It offers a single
 * option and calls markSecondary with the row's id and name tags.
 */
package com.taldedex.mobile.yjdh.contact;

import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;

final class SetSecondaryLongClickListener implements View.OnLongClickListener {
	final ContactActivityAdapter adapter;

	SetSecondaryLongClickListener(ContactActivityAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onLongClick(View view) {
		int option = DialogUtils.showListDialog(this.adapter.activity, "联系人管理", ContactActivity.SET_SECONDARY_MENU);
		if (option == 0) {
			// These tags are present only when bindView's login check passed, which is also the
			// only case that attaches this listener.
			this.adapter.activity.markSecondary((Long) view.getTag(R.id.btnDial1), (String) view.getTag(R.id.btnDial2));
		}

		// Returning true consumes the long click.
		return true;
	}
}
