/*
 * Keeps a NetChangeReceiver registered for connectivity changes for as long as the service runs;
 * it is started rather than bound, since onBind returns null.
 */
package com.taldedex.mobile.yjdh;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * 监听网络变化, 网络恢复时由 NetChangeReceiver 重新登录已保存的用户。
 */
public class NetListenService extends Service {

	private NetChangeReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new NetChangeReceiver(this);
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
