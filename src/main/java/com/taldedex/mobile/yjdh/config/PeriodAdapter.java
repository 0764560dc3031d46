/*
 * Binds each CalloutPeriod to a period_list_item row for PeriodActivity, rendering it as a
 * start–end range, tagging the row with its periodId and attaching a PeriodLongClickListener,
 * which uses the activity field to delete and reload.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.BindingListAdapter;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.yjdh.model.CalloutPeriod;

/**
 * 时段设置的列表适配器，负责绑定适配器到相关数据并且为此提供交互接口
 *
 */
final class PeriodAdapter extends BindingListAdapter {
	
	public PeriodAdapter(PeriodActivity activity, Context context) {
		super(context, R.layout.period_list_item);
		
		this.activity = activity;
	}

	@Override
	protected void bindView(View view, Object item) {
		CalloutPeriod period = (CalloutPeriod) item;
		String inPattern;
		String outPattern;
		
		// Type 0 entries are yyyyMMdd dates shown as yyyy-MM-dd; every other type is a kkmm time,
		// so 2230 is shown as 22:30.
		if (period.type == 0) {
			inPattern = "yyyyMMdd";
			outPattern = "yyyy-MM-dd";
		} else {
			inPattern = "kkmm";
			outPattern = "kk:mm";
		}
		((TextView) view.findViewById(R.id.tvPeriod)).setText(String.format(
				"%s 至 %s", ConversionUtils.reformatDate(inPattern,
						outPattern, period.startTime),
				ConversionUtils.reformatDate(inPattern, outPattern,
						period.endTime)));
		view.setTag(period.periodId);
		view.setOnLongClickListener(new PeriodLongClickListener(this));
	}
	
	final PeriodActivity activity;

}
