/*
 * Handles tab messages from MainActivity for DialActivity. When the typed number is non-empty and
 * the dial layout is visible, what 1 dials it. Otherwise what 0 shows the layout and what 1
 * toggles it.
 */
package com.taldedex.mobile.yjdh.dial;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class DialHandler extends Handler {
	
	final DialActivity dialActivity;

	DialHandler(DialActivity activity) {
		dialActivity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (dialActivity.inputField.getText() == null) {
			return;
		}
		String number = dialActivity.inputField.getText().toString();
		if (!TextUtils.isEmpty(number)
				&& dialActivity.dialLayout.getVisibility() == View.VISIBLE
				&& message.what == 1) {
			// slipIndex 0 needs a login and dials with mode 1; any other index dials with mode 2.
			if (dialActivity.slipIndex == 0) {
				if (dialActivity.checkLogin() == false)
					return;
				AppHelper.dialNumber(dialActivity,1, DialActivity.getStatus(),number);
			} else {
				AppHelper.dialNumber(dialActivity,2, DialActivity.getStatus(),number);
			}
			// Lets onPause clear the input; a refused login returns before reaching this.
			dialActivity.pendingClear = true;
		} else {
			switch (message.what) {
			case 0:
				dialActivity.dialLayout.setVisibility(View.VISIBLE);
				// Drops queued what-1 messages, so a pending toggle or dial does not follow the
				// show.
				removeMessages(1);
				break;
			case 1:
				View view = dialActivity.dialLayout;
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				((MainActivity) dialActivity.getParent()).notifyTab(view.getVisibility());
				break;
			default:
				break;
			}
		}
	}
}
