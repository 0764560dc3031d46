/*
 * Shows the primary and secondary numbers after a registration, both read from the application
 * user when the screen is created, and gives the confirm button a RegResultFinishListener built
 * with this activity.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.BaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;

public class RegResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_result);
		
		TextView tvMain = (TextView)findViewById(R.id.tvPrimary);
		TextView tvSecond = (TextView)findViewById(R.id.tvSecondary);
		tvMain.setText(getPrimaryNumber());
		// Shows whatever secondary number the caller stored on the user before starting this
		// screen.
		tvSecond.setText(YjdhApplication.getInstance().getUser().getSecondaryNumber());
		
		View btnConfirm = findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new RegResultFinishListener(this));
	}
	
	

}
