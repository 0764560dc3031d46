/*
 * WebView that enables JavaScript, picks a cache mode from the network type and intercepts mailto,
 * geo, tel and download links. It can also fetch a page itself: loadData keeps the base URL and
 * URL and issues an HttpTaskManager GET. The HttpCallback answer then renders the body with
 * loadDataWithBaseURL, or reports a failure through WebListener. Page-finished and load-error
 * events from the WebViewClient reach the same listener.
 */
package com.taldedex.mobile.foundation.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.HttpCallback;
import com.taldedex.mobile.foundation.util.HttpTaskManager;
import com.taldedex.mobile.foundation.util.NetworkType;

/**
 * 封装自己的webview 
 *
 */
public class WebViewEx extends WebView implements HttpCallback {
	WebListener webListener = null;
	private String baseUrl = null;
	private String url = null;
	private HttpTaskManager httpLoader;
	Context context;

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// 添加支持网络请求
		httpLoader = new HttpTaskManager(this);

		// settings
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		NetworkType networkType = DeviceUtils.getNetworkType(context);
		// On Wi-Fi pages are always fetched fresh; on any other network type cached copies are
		// served first.
		settings.setCacheMode(networkType == NetworkType.WIFI ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// web client
		setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (webListener != null)
							webListener.onPageFinished(url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						if (webListener != null)
							webListener.onPageError(failingUrl, errorCode,
									description);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// mailto and geo open an ACTION_VIEW activity if one exists, tel dials, and
						// download links are swallowed. Everything else loads in this view. Returning
						// true means the WebView's default handling never runs.
						if (url.startsWith("mailto:")
								|| url.startsWith("geo:")
								|| url.startsWith("tel:")
								|| url.startsWith("download:")) {
							// split(":")[1] takes the text between the first and second colon, so
							// tel:12345 dials 12345.
							if (url.startsWith("tel:"))
								DeviceUtils.dialPhone(WebViewEx.this.context,
										url.split(":")[1]);
							else if (!url.startsWith("download:")) { // mailto: and geo:
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								try {
									WebViewEx.this.context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// no app on the phone opens it: the tap does nothing
								}
							}
						} else {
							view.loadUrl(url);
						}
						return true;
					}
				});
	}
	
	/**
	 * Unlike WebView's three-argument loadData, this fetches url itself. baseUrl is kept so
	 * relative links resolve when the body is rendered.
	 */
	public void loadData(String baseUrl, String url){
		this.baseUrl = baseUrl;
		this.url = url;
		httpLoader.get(url);
	}

	@Override
	public void onHttpConnectionCallback(long tag, int requestId, int statusCode,
			String content) {
		// Only status 200 renders. Any other code, other 2xx codes included, goes to onPageError
		// with the body as the error text. tag and requestId are not checked, so every callback is
		// treated as the page.
		if (statusCode == 200) {
			loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
		} else {
			if (webListener != null)
				webListener.onPageError(url, statusCode, content);
		}
	}
	
	public void setWebListener(WebListener listener){
		this.webListener = listener;
	}

	public interface WebListener {
		
		void onPageError(String url, int errorCode, String errorInfo);
		void onPageFinished(String url);
	}
}
