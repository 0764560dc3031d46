/*
 * Adds to BaseActivity a lazily created MobileServiceClient and a login check that may send the
 * user to the login, registration or recommendation screen.
 */
package com.taldedex.mobile.yjdh;

import android.content.Intent;

import com.taldedex.mobile.yjdh.config.RecommandVirtualnoActivity;
import com.taldedex.mobile.yjdh.config.UserRegActivity;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.User;

/**
 * 使用服务的界面基类: 提供服务客户端与登录检查。
 */
public class ServiceBaseActivity extends BaseActivity {

	private MobileServiceClient store;

	/**
	 * Created on first call and reused for the life of this activity.
	 */
	public MobileServiceClient getStore() {
		if (store == null) {
			store = new MobileServiceClient();
		}
		return store;
	}

	/**
	 * 已登录且状态为 1 时返回 true; 否则在 prompt 为 true 时, 没有用户进入验证界面, 有用户进入申请界面。
	 */
	public boolean requireLogin(boolean prompt) {
		return requireLoginWithMode(prompt, 0);
	}

	/**
	 * mode 1 为申请流程: 状态 4 与 1015 进入申请界面, 已有副号且状态为 1 时显示推荐界面。
	 */
	public boolean requireLoginWithMode(boolean prompt, int mode) {
		User user = YjdhApplication.getInstance().getUser();
		boolean used = user != null && user.getStatus() == 1;
		if (prompt) {
			if (user == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (!used && (mode != 1 || user.getStatus() == 4 || user.getStatus() == 1015)) {
				startActivity(new Intent(this, UserRegActivity.class));
			} else if (used && mode == 1 && user.getSecondaryNumber() != null) {
				startActivity(new Intent(this, RecommandVirtualnoActivity.class));
			}
		}
		return used;
	}
}
