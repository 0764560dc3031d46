package com.taldedex.mobile.yjdh;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import com.taldedex.mobile.R;

final class MainTabHandler extends Handler {

	final MainActivity activity;

	MainTabHandler(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only message 2 is handled: arg1 of View.GONE puts the panel icon on the first tab, anything
		// else the dial icon.
		switch (msg.what) {
		case 2:
			switch (msg.arg1) {
			case View.GONE:
				RadioButton rbt = (RadioButton) activity
						.findViewById(activity.radioIds[0]);
				rbt.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.tab_item_panel, 0, 0);
				break;
			default:
				((RadioButton) activity.findViewById(activity.radioIds[0]))
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.tab_item_dial, 0, 0);
				break;
			}
			break;
		}
	}
}
