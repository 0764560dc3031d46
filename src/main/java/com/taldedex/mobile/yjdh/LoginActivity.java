/*
 * Shows the login layout and opens VisitorRegActivity each time its register button is tapped;
 * this screen stays open underneath.
 */
package com.taldedex.mobile.yjdh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.config.VisitorRegActivity;

/**
 * 提示本机未验证, 并进入验证界面; 验证成功后由 VisitorRegActivity 关闭本界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.btnReg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click starts a new VisitorRegActivity; only btnReg uses this listener.
		startActivity(new Intent(this, VisitorRegActivity.class));
	}
}
