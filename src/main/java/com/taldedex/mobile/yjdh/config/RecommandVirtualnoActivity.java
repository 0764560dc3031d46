/*
 * Read-only screen that shows the primary number and the secondary number held on the
 * application's current user, both set once in onCreate; nothing here updates them if they change
 * later.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.BaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;

public class RecommandVirtualnoActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommand_virtualno);
		
		TextView tvMain = (TextView)findViewById(R.id.tvMain);
		TextView tvSecond = (TextView)findViewById(R.id.tvSecond);
		tvMain.setText(getPrimaryNumber());
		tvSecond.setText(YjdhApplication.getInstance().getUser().getSecondaryNumber());
	}

}
