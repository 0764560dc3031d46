/*
 * Runnable that, when run, calls onFirstStart on the BaseActivity given at construction.
 */
package com.taldedex.mobile.yjdh;

final class BaseActivityRunner implements Runnable {

	final BaseActivity activity;

	BaseActivityRunner(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.onFirstStart();
	}
}
