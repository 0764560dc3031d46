/*
 * WebView client for the agreement screen that hides the activity's progress bar once a page
 * finishes loading, then lets the base client run its own page-finished handling.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AgreementWebClient extends WebViewClient {

	final AgreementActivity activity;
	
	AgreementWebClient(AgreementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
    }
	
}
