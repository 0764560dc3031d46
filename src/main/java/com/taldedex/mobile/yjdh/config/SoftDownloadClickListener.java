/*
 * Starts UpdateService to download a recommended app when its button is tapped. The URL and the
 * app name come from the button tags set by RecommendSoftAdapter, and the URL is decoded first.
 * The file is saved as the name plus .apk, so the name Foo gives Foo.apk.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.service.UpdateService;

import java.net.URLDecoder;

/**
 * 该事件监听器负责从用户点击列表中的推荐软件之后开始下载相应的软件
 *
 */
final class SoftDownloadClickListener implements View.OnClickListener {
	
	SoftDownloadClickListener(RecommendSoftAdapter adapter) {
		owner = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.activity, UpdateService.class);
		
		intent.putExtra("remoteUrl", URLDecoder.decode(v.getTag(R.id.btnDial0).toString()));
		intent.putExtra("fileName", v.getTag(R.id.btnDial1).toString() + ".apk");
		intent.putExtra("appName", v.getTag(R.id.btnDial1).toString());
		owner.activity.startService(intent);		
	}
	
	private final RecommendSoftAdapter owner;

}
