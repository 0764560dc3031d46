/*
 * Content observer that calls MainActivity.updateUnreadCount on every change notification; the
 * handler passed in decides which thread runs onChange.
 */
package com.taldedex.mobile.yjdh;

import android.database.ContentObserver;
import android.os.Handler;

final class MainContentObserver extends ContentObserver {

	final MainActivity activity;

	public MainContentObserver(final MainActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		activity.updateUnreadCount();
	}
}
