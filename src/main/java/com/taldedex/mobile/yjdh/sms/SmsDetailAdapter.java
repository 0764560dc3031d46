/*
 * Lists the messages of one conversation from a cursor in which each message spans
 * activity.rowsPerMessage consecutive rows, so list position p reads cursor row p times that
 * count. changeCursor closes the old cursor and moves a content observer to the new one, and any
 * change then makes the activity requery. Inbox messages and all other messages use separate
 * layouts, and a view is reused only if it was built for the same message type.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.yjdh.PhonePatterns;

final class SmsDetailAdapter extends BaseAdapter {
	final SmsDetailActivity activity;

	public SmsDetailAdapter(SmsDetailActivity activity, Context context) {
		super();
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void changeCursor(Cursor cursor) {
		// Passing the current cursor again does nothing. Passing null clears the data and
		// invalidates the list.
		if (this.cursor != cursor) {
			Cursor old = this.cursor;
			if (old != null) {
				old.unregisterContentObserver(observer);
				old.close();
			}
			this.cursor = cursor;

			if (cursor != null) {
				cursor.registerContentObserver(observer);
				idColumnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public final int getCount() {
		// Integer division drops any trailing partial group: 7 rows with 2 rows per message give 3
		// items.
		return cursor != null ? cursor.getCount() / activity.rowsPerMessage : 0;
	}

	@Override
	public final Object getItem(int position) {
		if (cursor != null) {
			cursor.moveToPosition(activity.rowsPerMessage * position);
			return cursor;
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		// getItem positions the cursor first, so the id comes from the first row of that message's
		// group. Without a cursor the id is -1.
		return getItem(position) != null ? cursor.getLong(idColumnIndex) : -1;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		cursor.moveToPosition(activity.rowsPerMessage * position);
		int messageState = cursor.getInt(2);
		SmsDetailViewHolder holder;
		// Tag btnDial0 records the message type the view was inflated for. A recycled view of a
		// different type is rebuilt rather than reused with the wrong layout.
		if (convertView == null
				|| ((Integer) convertView.getTag(R.id.btnDial0)).intValue() != messageState) {
			int layout;
			if (messageState == Telephony.Sms.MESSAGE_TYPE_INBOX) {
				layout = R.layout.sms_detail_in_list_item;
			} else {
				layout = R.layout.sms_detail_out_list_item;
			}
			convertView = inflater.inflate(layout, null);
			convertView.setTag(R.id.btnDial0, messageState);
			
			holder = new SmsDetailViewHolder(activity);
			holder.bodyView = (TextView) convertView.findViewById(R.id.tvBody);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
			holder.serviceTypeView = (ImageView) convertView.findViewById(R.id.imgServiceType);
			convertView.setTag(R.id.btnDial1, holder);
		} else {
			holder = (SmsDetailViewHolder) convertView.getTag(R.id.btnDial1);
		}
		holder.bodyView.setText(cursor.getString(3));
		long date = cursor.getLong(4);
		// Failed and queued messages show a status text instead of a time. Other messages show
		// only the time if the date falls on today, otherwise the month and day as well.
		switch (cursor.getInt(2)) {
		case Telephony.Sms.MESSAGE_TYPE_FAILED:
			holder.dateView.setText("发送失败");
			break;
		case Telephony.Sms.MESSAGE_TYPE_QUEUED:
			holder.dateView.setText("发送中...");
			break;
		default:
			if (ConversionUtils.daysBetween(date,
					System.currentTimeMillis()) == 0) {
				holder.dateView.setText("今天 " + DateFormat.format("kk:mm:ss", date));
			} else {
				holder.dateView.setText(DateFormat.format("MM-dd kk:mm:ss", date));
			}
			break;
		}
		// 按号码是否带前缀选择服务类型图标
		String number = cursor.getString(1);
		boolean isPrefixed = false;
		if (!TextUtils.isEmpty(number)) {
			// find() matches the pattern anywhere in the number. A null or empty number counts as
			// unprefixed and gets the normal icon.
			isPrefixed = PhonePatterns.PREFIXED_NUMBER_PATTERN.matcher(number).find();
		}
		if (isPrefixed) {
			holder.serviceTypeView.setImageDrawable(activity.prefixedServiceIcon);
		} else {
			holder.serviceTypeView.setImageDrawable(activity.normalServiceIcon);
		}
		return convertView;
	}

	private Cursor cursor;
	private int idColumnIndex;
	private LayoutInflater inflater;
	private ContentObserver observer = new SmsDetailContentObserver(this,
			new Handler());
}
