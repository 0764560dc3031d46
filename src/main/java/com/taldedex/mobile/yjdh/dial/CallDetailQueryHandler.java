package com.taldedex.mobile.yjdh.dial;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.taldedex.mobile.R;

final class CallDetailQueryHandler extends AsyncQueryHandler {
	
	final CallDetailActivity activity;

	public CallDetailQueryHandler(CallDetailActivity callDetailActivity, Context context) {
		super(context.getContentResolver());
		activity = callDetailActivity;
	}
	
	@Override
	protected final void onQueryComplete(int token, Object cookie,Cursor cursor) {
		// Appends the row count to the name already shown, e.g. 12345 becomes 12345(3). NUMBER
		// maps to the service-type ImageView, which setViewImage sets by the number's prefix.
		activity.nameView.setText(String.format("%s(%d)",activity.nameView.getText(),cursor.getCount()));
		String[] from = new String[]{Calls.DATE,Calls.TYPE,Calls.NUMBER,Calls.DURATION};
		int[] to = new int[]{R.id.tvDate, R.id.imgCallType, R.id.imgServiceType, R.id.tvDuration};
		CallLogAdapter adapter = new CallLogAdapter(activity,activity,cursor,from, to);
		activity.callList.setAdapter(adapter);
	}
}
