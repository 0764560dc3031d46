/*
 * Shows the help layout and dials the service number from its one wired button. onClick ignores
 * which view was clicked, so any view given this listener would dial as well.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.yjdh.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		DeviceUtils.dialPhone(this, "11800000");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.btnCallService).setOnClickListener(this);
	}
}
