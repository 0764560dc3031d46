/*
 * Shows one SMS conversation. onCreate reads the number and threadId extras and marks the thread's
 * unread rows as read. It then starts an asynchronous query of the thread's messages, oldest
 * first, through the query handler; the handler and the adapter are both built with this activity.
 * requery reruns that query with the same projection and order, and onDestroy sets the adapter's
 * cursor to null.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.BaseActivity;

/**
 * 短信会话详情(附加数据 threadId 与 number): 收发的短信, 会话变化时重新查询。
 */
public class SmsDetailActivity extends BaseActivity {

	private static final String[] PROJECTION = new String[] { "_id", "address", "type", "body",
			"date" };

	/** 群发时每条短信按收信人各存一行 */
	int rowsPerMessage = 1;
	Drawable prefixedServiceIcon;
	Drawable normalServiceIcon;
	SmsDetailAdapter adapter;
	private SmsDetailQueryHandler queryHandler;
	private Uri threadUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_detail);

		String number = getIntent().getStringExtra("number");
		// A missing number gives 1. "a,b,c" gives 3, and "a,b," gives 2, because split drops
		// trailing empty parts.
		rowsPerMessage = number == null ? 1 : number.split(",").length;
		((TextView) findViewById(R.id.tvName)).setText(number);
		prefixedServiceIcon = getResources().getDrawable(R.drawable.secondary);
		normalServiceIcon = getResources().getDrawable(R.drawable.primary);

		adapter = new SmsDetailAdapter(this, this);
		((ListView) findViewById(R.id.lvSms)).setAdapter(adapter);
		queryHandler = new SmsDetailQueryHandler(this, this);
		threadUri = Uri.parse("content://sms/conversations/" + getIntent().getStringExtra("threadId"));

		// 打开会话即视为已读
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// The update runs synchronously before the first query starts. Only rows with read=0
		// change.
		getContentResolver().update(threadUri, values, "read=0", null);
		requery();
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}

	void requery() {
		queryHandler.startQuery(0, null, threadUri, PROJECTION, null, null, "date asc");
	}
}
