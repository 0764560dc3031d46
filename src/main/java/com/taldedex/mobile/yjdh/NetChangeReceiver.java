/*
 * Receiver that logs the stored user in again once connectivity returns, for NetListenService.
 * Only connectivity broadcasts are handled, and only while a network is available and a user is
 * stored in YjdhApplication. A result code of 0 copies the returned status onto the user, stores
 * the user back in the application and stops the service. Any other code leaves the service
 * running until the next change.
 */
package com.taldedex.mobile.yjdh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.mobile.yjdh.model.UserStatus;

final class NetChangeReceiver extends BroadcastReceiver {

	final NetListenService service;

	NetChangeReceiver(final NetListenService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// A connectivity broadcast also arrives when the network is lost, so those broadcasts
			// are ignored.
			if (!DeviceUtils.isNetworkAvailable(service.getApplicationContext())) {
				return;
			}

			User user = YjdhApplication.getInstance().getUser();
			if (user != null) {
				MobileServiceClient client = new MobileServiceClient();
				Response response = client.login(user.getPrimaryNumber());
				int code = response.getResult().getResultCode();
				// Only the status field is refreshed here; the first result item is cast to
				// UserStatus without a type check.
				if (code == 0) {
					user.setStatus(((UserStatus) response.getData()
							.getResultXml().get(0)).status);
					YjdhApplication.getInstance().setUser(user);
					service.stopSelf();
				}
			}
		}
	}
}
