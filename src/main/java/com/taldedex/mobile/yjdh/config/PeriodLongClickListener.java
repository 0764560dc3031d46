/*
 * Removes a period when its row is long-pressed: only a confirm result of 100 triggers delCallTime
 * with the current user's number and the tagged periodId. After that, a nonzero result code shows
 * its description and zero refreshes PeriodActivity.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.model.Response;

/**
 * 时段使用的长按事件监听器，允许用户删除一条时段
 *
 */
final class PeriodLongClickListener implements View.OnLongClickListener {

	PeriodLongClickListener(PeriodAdapter adapter) {
		owner = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		PeriodActivity activity = owner.activity;
		
		if (DialogUtils.showConfirmDialog(activity, null, "是否删除该条时段数据？") == 100) {
			Response response = owner.activity.getStore().delCallTime(PeriodActivity.getUserNumber(), (String) v.getTag());
			
			if (response.getResult().getResultCode() != 0)
				DialogUtils.showMessageDialog(activity, response.getResult().getResultDesc());
			else
				activity.onFirstStart();
		}
		
		return true;
	}
	
	private final PeriodAdapter owner;

}
