/*
 * Takes downloads requested by the detail web page and hands them to UpdateService with the URL, a
 * file name and an app name.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.util.Log;
import android.webkit.DownloadListener;

import com.taldedex.mobile.foundation.service.UpdateService;

/**
 * 该事件监听器负责监听用户下载软件的请求，并启动下载服务来开始下载软件
 *
 */
final class SoftDownloadListener implements DownloadListener {
	
	SoftDownloadListener(SoftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String remoteUrl, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Log.e("test", remoteUrl);
		
		Intent intent = new Intent(activity, UpdateService.class);
		
		intent.putExtra("remoteUrl", remoteUrl);
		// The file name is everything after the last slash, so a/b/game.apk gives game.apk and the
		// appName game; with no slash, lastIndexOf returns -1 and the whole URL is used.
		String fileName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
		// 文件名中没有扩展名时，直接以文件名作为应用名称
		int dot = fileName.lastIndexOf(".");
		intent.putExtra("fileName", fileName);
		intent.putExtra("appName", dot >= 0 ? fileName.substring(0, dot) : fileName);
		activity.startService(intent);
	}
	
	private final SoftDetailActivity activity;

}
