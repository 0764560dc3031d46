/*
 * Shows or hides the soft keyboard for UserSuggestActivity's suggestEdit field, depending on the
 * flag given at construction.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 该执行代码将会为用户切换输入法键盘的显示和隐藏
 *
 */
final class SoftInputToggler implements Runnable {

	SoftInputToggler(UserSuggestActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public void run() {
		InputMethodManager im = (InputMethodManager) activity.suggestEdit.getContext()
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Showing calls toggleSoftInput, which flips the current keyboard state rather than
		// forcing it open; hiding closes it for the editor's window token.
		if (show)
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		else
			im.hideSoftInputFromWindow(activity.suggestEdit.getWindowToken(), 0);
	}
	
	private final UserSuggestActivity activity;
	private final boolean show;

}
