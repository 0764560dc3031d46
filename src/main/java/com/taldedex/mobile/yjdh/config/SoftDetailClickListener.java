/*
 * Opens SoftDetailActivity for a tapped recommended app, passing the URL-decoded detail address
 * from the row's tag as the url extra. The tag is set by RecommendSoftAdapter and must not be
 * null.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.view.View;

import java.net.URLDecoder;

/**
 * 推荐软件的点击事件监听器，负责为用户展示软件详细信息的界面
 *
 */
final class SoftDetailClickListener implements View.OnClickListener {
	
	SoftDetailClickListener(RecommendSoftAdapter adapter) {
		owner = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.activity, SoftDetailActivity.class);
		
		intent.putExtra("url", URLDecoder.decode(v.getTag().toString()));
		owner.activity.startActivity(intent);		
	}
	
	private final RecommendSoftAdapter owner;
}
