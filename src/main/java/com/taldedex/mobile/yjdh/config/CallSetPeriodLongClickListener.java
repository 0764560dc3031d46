/*
 * Deletes a call-out period on long press: when the confirm dialog returns 100, the periodId from
 * the row's tag goes to the store's delCallTime with the current user's number. The activity then
 * either shows the failure text or reloads its list.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.model.Response;

/**
 * 该事件监听器允许用户删除一条时段，根据当前登录用户提供的手机号码，
 * 删除指定的时段
 *
 */
final class CallSetPeriodLongClickListener implements View.OnLongClickListener {

	CallSetPeriodLongClickListener(CallSetPeriodAdapter adapter) {
		owner = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		CallSetActivity activity = owner.activity;
		
		if (DialogUtils.showConfirmDialog(activity, null, "是否删除该条时段数据？") == 100) {
			Response response = owner.activity.getStore().delCallTime(CallSetActivity.getUserNumber(), (String) v.getTag());
			
			if (response.getResult().getResultCode() != 0)
				DialogUtils.showMessageDialog(activity, response.getResult().getResultDesc());
			else
				activity.onFirstStart();
		}
		
		return true;
	}
	
	private final CallSetPeriodAdapter owner;

}
