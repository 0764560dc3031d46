/*
 * Shows a service agreement page in a WebView with JavaScript enabled, beside a confirm button
 * whose listener is built with this activity. The cache mode is chosen from the current network
 * type. The package-visible progressBar is assigned before the WebViewClient, which is also built
 * with this activity, is attached.
 */
package com.taldedex.mobile.yjdh.config;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.NetworkType;

public class AgreementActivity extends Activity {
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.btnConfirm).setOnClickListener(
				new AgreementCloseListener(this));
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		NetworkType networkType = DeviceUtils.getNetworkType(this);
		// On Wi-Fi the page is always fetched fresh; on any other network type, cached content is
		// used when present, and the network otherwise.
		int cacheMode = networkType == NetworkType.WIFI ? WebSettings.LOAD_NO_CACHE
				: WebSettings.LOAD_CACHE_ELSE_NETWORK;
		webSettings.setCacheMode(cacheMode);
		webView.setWebViewClient(new AgreementWebClient(this));
		webView.loadUrl("http://203.0.113.10/vpn/serviceagreement.html");
	}
}
