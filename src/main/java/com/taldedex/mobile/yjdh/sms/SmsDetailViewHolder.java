/*
 * Caches the three views of one message row so that a recycled row skips repeated lookups. The
 * adapter stores it under tag btnDial1.
 */
package com.taldedex.mobile.yjdh.sms;

import android.widget.ImageView;
import android.widget.TextView;

// 短信详情列表项的视图持有者
final class SmsDetailViewHolder {
	final SmsDetailActivity activity;
	TextView bodyView;
	TextView dateView;
	ImageView serviceTypeView;
	
	SmsDetailViewHolder(SmsDetailActivity activity) {
		this.activity = activity;
	}
}
