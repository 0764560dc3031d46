/*
 * Crash reporter subclass that uploads report files through MobileServiceClient by absolute path
 * and, just before the process exits, starts MainActivity again.
 */
package com.taldedex.mobile.yjdh;

import android.content.Context;
import android.content.Intent;

import com.taldedex.mobile.foundation.crash.CrashReporter;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;

import java.io.File;

final class CrashRestartHandler extends CrashReporter {

	private MobileServiceClient apiClient = null;

	public CrashRestartHandler() {
		this.apiClient = new MobileServiceClient();
	}

	@Override
	protected final void sendReportFile(File file) {
		this.apiClient.uploadFile(file.getAbsolutePath());
	}

	/**
	 * NEW_TASK lets a context that is not an activity start one; CLEAR_TOP removes activities
	 * above an existing MainActivity.
	 */
	@Override
	protected final void onBeforeExit(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
