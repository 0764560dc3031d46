/*
 * Base for the app's screens: registers each instance with ActivityStack from creation until
 * destruction, posts a BaseActivityRunner once on its first resume, and gives static access to the
 * current user's primary number and status. Its options menu methods add and handle nothing.
 */
package com.taldedex.mobile.yjdh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.taldedex.mobile.foundation.util.ActivityStack;
import com.taldedex.mobile.yjdh.model.User;

/**
 * 所有界面的基类: 创建时入栈, 销毁时出栈; 首次显示后调用一次 onFirstStart。
 */
public class BaseActivity extends Activity {

	private boolean started = false;

	/**
	 * 当前用户的主号, 没有用户时为 null。
	 */
	public static String getPrimaryNumber() {
		User user = YjdhApplication.getInstance().getUser();
		return user == null ? null : user.getPrimaryNumber();
	}

	public static String getUserNumber() {
		return getPrimaryNumber();
	}

	/**
	 * 当前用户的状态, 没有用户时为 4001。
	 */
	public static int getStatus() {
		User user = YjdhApplication.getInstance().getUser();
		return user == null ? 4001 : user.getStatus();
	}

	public static int getUserStatus() {
		return getStatus();
	}

	/**
	 * 界面首次显示后执行一次, 子类在此加载数据。
	 */
	protected void onFirstStart() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is per instance, so later resumes post nothing; posting runs the runner after
		// the current resume pass rather than inside it.
		if (!started) {
			started = true;
			new Handler().post(new BaseActivityRunner(this));
		}
	}

	/**
	 * 界面的菜单只属于它自己: 标签中的界面不把菜单交回 MainActivity, MainActivity 的菜单取自当前标签。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removed from the stack before the platform teardown runs.
		ActivityStack.finishActivity(this);
		super.onDestroy();
	}
}
