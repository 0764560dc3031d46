/*
 * Hides SoftDetailActivity's progress layout when the web page finishes loading and also when it
 * reports an error, so a failed load does not leave the indicator showing.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

import com.taldedex.mobile.foundation.widget.WebViewEx;

/**
 * 该事件监听器在软件的详细信息显示完成之后，隐藏掉进度条显示
 *
 */
final class SoftDetailWebListener implements WebViewEx.WebListener {

	SoftDetailWebListener(SoftDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageError(String errorUrl, int errorCode, String description) {
		activity.progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPageFinished(String pageUrl) {
		activity.progressLayout.setVisibility(View.GONE);
	}
	
	private final SoftDetailActivity activity; 
}
