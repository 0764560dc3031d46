/*
 * Shows the static disclaimer layout and has no interaction of its own.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.BaseActivity;

public class DisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
	}
}
