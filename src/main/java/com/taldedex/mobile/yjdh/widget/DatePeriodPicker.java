/*
 * Activity with two date pickers that returns a date range: OK sends "start" and "end" as yyyyMMdd
 * strings with RESULT_OK, and the negative button returns RESULT_CANCELED. The two dates are not
 * checked against each other.
 */
package com.taldedex.mobile.yjdh.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.taldedex.mobile.R;

public class DatePeriodPicker extends Activity implements View.OnClickListener {
	private DatePicker startPicker;
	private DatePicker endPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dateperiod_picker);
		setTitle("日期范围选择"); // 设置标题
		startPicker = (DatePicker) findViewById(R.id.pckStart);
		endPicker = (DatePicker) findViewById(R.id.pckEnd);
		findViewById(R.id.btnPositive).setOnClickListener(this);
		findViewById(R.id.btnNegative).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPositive:
			// getMonth is zero-based, so 1 is added; month index 0 becomes "01".
			String start = String.format("%04d%02d%02d", startPicker.getYear(),
					startPicker.getMonth() + 1, startPicker.getDayOfMonth());
			String end = String.format("%04d%02d%02d", endPicker.getYear(),
					endPicker.getMonth() + 1, endPicker.getDayOfMonth());
			Intent intent = new Intent();
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			// 传回结果
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnNegative:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		}
	}
}
