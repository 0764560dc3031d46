/*
 * Binds each CalloutPeriod to a period_list_item row, showing its start and end as a range and
 * attaching a long-press listener that deletes it. The row's tag carries periodId, which
 * CallSetPeriodLongClickListener reads back, and the activity field gives that listener the store
 * and the reload call.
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
 * 这是呼出时段界面的时段列表适配器，它负责显示时段列表中的数据，
 * 并绑定到CallSetPeriodLongClickListener，以长按删除时段
 *
 */
final class CallSetPeriodAdapter extends BindingListAdapter {
	
	public CallSetPeriodAdapter(CallSetActivity activity, Context context) {
		super(context, R.layout.period_list_item);
		
		this.activity = activity;
	}

	@Override
	protected void bindView(View view, Object item) {
		CalloutPeriod period = (CalloutPeriod) item;
		String inPattern;
		String outPattern;
		
		// Type 0 periods are stored as yyyyMMdd dates shown as yyyy-MM-dd; any other type is a
		// kkmm time, so 0930 is shown as 09:30.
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
		view.setOnLongClickListener(new CallSetPeriodLongClickListener(this));
	}
	
	final CallSetActivity activity;

}
