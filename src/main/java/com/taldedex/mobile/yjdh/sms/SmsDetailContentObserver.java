/*
 * Watches the detail cursor on the handler's thread and asks the owning activity to requery
 * whenever the data changes, including changes it made itself.
 */
package com.taldedex.mobile.yjdh.sms;

import android.database.ContentObserver;
import android.os.Handler;

final class SmsDetailContentObserver extends ContentObserver {
	final SmsDetailAdapter adapter;

	SmsDetailContentObserver(SmsDetailAdapter adapter, Handler handler) {
		super(handler);
		this.adapter = adapter;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public final void onChange(boolean selfChange) {
		adapter.activity.requery();
	}
}
