/*
 * Positive-button handler for the add-to-blacklist dialog: it reads the typed number and refuses
 * an empty one with a message, otherwise it asks the service client to add it for the primary
 * number. On a zero result code the input is cleared and the activity's first-start load runs
 * again to refresh the list; on any other code the server's description is shown and the typed
 * text is kept.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;

final class BlacklistAddListener implements DialogInterface.OnClickListener {
	
	final BlacklistActivity activity;
	final EditText numberEdit;
	
	BlacklistAddListener(BlacklistActivity activity, EditText numberEdit) {
		this.activity = activity;
		this.numberEdit = numberEdit;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String phoneNumber = numberEdit.getText().toString();
		
		// isEmpty only rejects a blank field; whitespace-only input is still sent to the server.
		if (TextUtils.isEmpty(phoneNumber)) {
			DialogUtils.showMessage(activity, "黑名单号码不能为空");
		} else {
			MobileServiceClient store = this.activity.getStore();
			Response response = store.addBlackPhone(BlacklistActivity.getPrimaryNumber(), phoneNumber);
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessage(activity, response.getResult().getResultDesc());
			} else {
				numberEdit.setText("");
				activity.onFirstStart();
			}
		}
	}
	
}
