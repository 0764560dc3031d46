/*
 * Handles the sent report for an outgoing message. It sets the type column of the row named by the
 * intent's uri extra to sent when the result code is RESULT_OK, and to failed for any other code.
 */
package com.taldedex.mobile.yjdh.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

/**
 * 短信发送报告(DeviceUtils.sendSms 的 com.taldedex.mobile.broadcast.smssent): 附加数据 uri 所指的短信
 * 成功时转为已发送(2), 否则转为发送失败(5)。
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getParcelableExtra("uri");
		// A broadcast without a uri extra changes no row.
		if (uri != null) {
			ContentValues values = new ContentValues();
			values.put("type", getResultCode() == Activity.RESULT_OK ? Telephony.Sms.MESSAGE_TYPE_SENT
					: Telephony.Sms.MESSAGE_TYPE_FAILED);
			context.getContentResolver().update(uri, values, null, null);
		}
	}
}
