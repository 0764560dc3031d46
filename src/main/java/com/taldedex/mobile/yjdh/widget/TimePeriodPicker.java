package com.taldedex.mobile.yjdh.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.taldedex.mobile.R;

public class TimePeriodPicker extends Activity implements View.OnClickListener {

	private TimePicker startPicker;
	private TimePicker endPicker;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPositive:
			String start = String.format("%02d%02d",
					startPicker.getCurrentHour(), startPicker.getCurrentMinute());
			String end = String.format("%02d%02d",
					endPicker.getCurrentHour(), endPicker.getCurrentMinute());
			
			Intent intent = new Intent();
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btnNegative:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeperiod_picker);
		
		this.setTitle("时间范围选择");
		
		this.startPicker = (TimePicker) findViewById(R.id.pckStart);
		this.endPicker = (TimePicker) findViewById(R.id.pckEnd);
		
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		
		findViewById(R.id.btnPositive).setOnClickListener(this);
		findViewById(R.id.btnNegative).setOnClickListener(this);
	}

}
