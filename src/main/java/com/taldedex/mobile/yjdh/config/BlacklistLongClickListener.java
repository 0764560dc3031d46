/*
 * Deletes a blacklist entry on long press: only when the confirm dialog returns 100 is the number
 * held in the row's tag sent to the store, together with the current user's number.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.model.Response;

/**
 * 该事件监听器允许用户删除一条黑名单号码，根据当前登录用户提供的手机号码，
 * 删除黑名单中指定的号码
 *
 */
final class BlacklistLongClickListener implements View.OnLongClickListener {

	BlacklistLongClickListener(BlacklistAdapter adapter) {
		owner = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		BlacklistActivity activity = owner.activity;
		
		if (DialogUtils.showConfirmDialog(activity, null, "是否删除该条黑名单数据？") == 100) {
			Response response = owner.activity.getStore().delBlackPhone(BlacklistActivity.getUserNumber(), (String) v.getTag());
			
			// A nonzero result code shows the response's description; zero reloads the list
			// through onFirstStart.
			if (response.getResult().getResultCode() != 0)
				DialogUtils.showMessageDialog(activity, response.getResult().getResultDesc());
			else
				activity.onFirstStart();
		}
		
		return true;
	}
	
	private final BlacklistAdapter owner;

}
