/*
 * Handler that, on message 1 from ContactInfoLoader's worker, calls notifyDataSetChanged on the
 * loader's current adapter if one is set.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.os.Handler;
import android.os.Message;

final class LoaderHandler extends Handler {

	final ContactInfoLoader loader;

	LoaderHandler(final ContactInfoLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (loader.adapter != null) {
				loader.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
