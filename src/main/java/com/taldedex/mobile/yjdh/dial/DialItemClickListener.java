/*
 * Fills the dial field with the number of a clicked call log row and shows the number bar and the
 * dial layout. It then reports the visible state to the parent tab.
 */
package com.taldedex.mobile.yjdh.dial;

import android.view.View;

import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.widget.CallListView.OnMyItemClickListener;

final class DialItemClickListener implements OnMyItemClickListener {
	
	final DialActivity activity;
	
	DialItemClickListener(DialActivity dialActivity) {
		activity = dialActivity;
	}

	@Override
	public final void onMyItemClickListener(String number) {
		activity.inputField.setText(number);
		// Selecting the whole number lets one btnDel press clear it.
		activity.inputField.setSelection(0, number.length());
		activity.numberLayout.setVisibility(View.VISIBLE);
		activity.dialLayout.setVisibility(View.VISIBLE);
		((MainActivity) activity.getParent()).notifyTab(activity.dialLayout.getVisibility());
	}
}
