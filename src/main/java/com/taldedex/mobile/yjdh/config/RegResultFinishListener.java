/*
 * Closes the registration result screen by finishing the activity given at construction when the
 * bound view is clicked.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

/**
 * 它负责在用户点击完成之后关闭注册结果界面
 *
 */
final class RegResultFinishListener implements View.OnClickListener {
	
	/**
	 * 构建此事件监听器实例
	 * 
	 * @param activity
	 *            需要关闭的注册结果界面
	 */
	RegResultFinishListener(RegResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
	private final RegResultActivity activity;

}
