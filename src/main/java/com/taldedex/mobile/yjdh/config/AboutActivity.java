/*
 * Shows the about screen. onCreate fills the edition label and registers this activity as the
 * click listener for three views, and onClick routes each view id to a phone dial or to one of two
 * screens. If either screen's launch throws ActivityNotFoundException, the exception is swallowed
 * and the user stays here.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.yjdh.BaseActivity;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnService:
			DeviceUtils.dialPhone(this, "11800000");
			break;
		case R.id.itemDisclaimer:
			Intent intent = new Intent(this, DisclaimerActivity.class);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.itemSuggest:
			intent = new Intent(this, UserSuggestActivity.class);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView tvEdition = (TextView) findViewById(R.id.tvEdition);
		// The label's layout text is used as a format string, and its specifier receives the
		// version name; a label with no specifier is shown unchanged, because String.format
		// ignores extra arguments.
		tvEdition.setText(String.format(tvEdition.getText().toString(),
				AppHelper.getVersionName()));
		// 在线客服
		findViewById(R.id.btnService).setOnClickListener(this);
		// 免责声明
		findViewById(R.id.itemDisclaimer).setOnClickListener(this);
		// 给我建议
		findViewById(R.id.itemSuggest).setOnClickListener(this);
	}
}
