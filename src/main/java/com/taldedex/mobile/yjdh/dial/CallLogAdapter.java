/*
 * Binds each call log row for CallDetailActivity, using that activity's preloaded icons.
 * SimpleCursorAdapter routes ImageView columns to setViewImage and TextView columns to
 * setViewText. Both switch on the target view id and leave any other id to the default binding.
 */
package com.taldedex.mobile.yjdh.dial;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.yjdh.PhonePatterns;

/**
 * Binds call detail rows: TYPE and NUMBER become icons, and DATE and DURATION become formatted text.
 */
final class CallLogAdapter extends SimpleCursorAdapter {
	
	/**
	 * Supplies the icons loaded in its onCreate.
	 */
	final CallDetailActivity detailActivity;

	public CallLogAdapter(CallDetailActivity callDetailActivity,Context context, Cursor cursor,String[] from,int[] to) {
		super(context, R.layout.call_detail_list_item, cursor, from, to);
		detailActivity = callDetailActivity;
	}

	@Override
	public final void setViewImage(ImageView v, String value) {
		switch (v.getId()) {
		case R.id.imgCallType:
			// Parses TYPE as an integer; types other than incoming, outgoing and missed leave the
			// view unchanged.
			switch (Integer.valueOf(value)) {
			case CallLog.Calls.INCOMING_TYPE:
				v.setImageDrawable(detailActivity.callInIcon);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				v.setImageDrawable(detailActivity.callOutIcon);
				break;
			case CallLog.Calls.MISSED_TYPE:
				v.setImageDrawable(detailActivity.callMissIcon);
				break;
			default:
				break;
			}
			break;
		case R.id.imgServiceType:
			// NUMBER: a number with the 118333 prefix shows the secondary icon, any other the
			// primary one.
			v.setImageDrawable(PhonePatterns.PREFIXED_NUMBER_PATTERN.matcher(value).find()
					? detailActivity.secondaryIcon : detailActivity.primaryIcon);
			break;
		default:
			super.setViewImage(v, value);
			break;
		}
	}

	@Override
	public final void setViewText(TextView v, String text) {
		switch (v.getId()) {
		case R.id.tvDate:
			long date = Long.valueOf(text);
			// When daysBetween returns 0, only the time is shown after the today label; otherwise
			// month and day come first.
			long days = ConversionUtils.daysBetween(date, System.currentTimeMillis());
			if (days == 0)
				v.setText("今天 " + DateFormat.format("kk:mm:ss", date));
			else
				v.setText(DateFormat.format("MM-dd kk:mm:ss", date));
			break;
		case R.id.tvDuration:
			int duration = Integer.valueOf(text);
			// DURATION is in seconds, so 125 gives 02:05 and 3700 gives 61:40, because minutes are
			// not wrapped into hours.
			text = String.format("时长%02d:%02d", duration / 60, duration % 60);
			v.setText(text);
			break;
		default:
			super.setViewText(v, text);
			break;
		}
	}
}
