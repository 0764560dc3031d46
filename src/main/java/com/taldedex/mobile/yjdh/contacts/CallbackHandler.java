/*
 * Lets MobileServiceClient wait synchronously: its HTTP callback posts message 999, and the
 * exception thrown here unwinds the caller's Looper.loop().
 */
package com.taldedex.mobile.yjdh.contacts;

import android.os.Handler;
import android.os.Message;

/**
 * 回调消息处理器。
 */
final class CallbackHandler extends Handler {

	final MobileServiceClient client;

	CallbackHandler(MobileServiceClient client) {
		this.client = client;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 连接结束，抛出异常以退出Looper.loop()。
		if (msg.what == 999) {
			throw new RuntimeException();
		}
	}

}
