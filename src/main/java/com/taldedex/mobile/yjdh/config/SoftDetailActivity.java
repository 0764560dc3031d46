/*
 * Shows a software detail page in a WebViewEx loaded with the url extra of the starting intent,
 * with a page listener and a download listener each built with this activity. progressLayout is
 * package-visible, so other classes in this package can reach it.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.WebViewEx;
import com.taldedex.mobile.yjdh.BaseActivity;

public class SoftDetailActivity extends BaseActivity {
	
	View progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_detail);
		
		progressLayout = findViewById(R.id.progressLayout);
		
		WebViewEx webView = (WebViewEx)findViewById(R.id.webView);
		webView.setWebListener(new SoftDetailWebListener(this));
		webView.setDownloadListener(new SoftDownloadListener(this));
		
		webView.loadData("http://203.0.113.10/vpn/", getIntent().getStringExtra("url"));
	}

}
