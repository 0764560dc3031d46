/*
 * Manages call restrictions for the primary number: an incoming-call switch, a weekend switch and
 * a list of custom periods. onFirstStart reads all three from the store in that order and stops at
 * the first failed query with its error message. Checkbox clicks write the new state straight
 * back. The add button picks a period type and opens a picker for result, and onActivityResult
 * saves the period and reloads everything through onFirstStart.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.Status;
import com.taldedex.mobile.yjdh.widget.DatePeriodPicker;
import com.taldedex.mobile.yjdh.widget.TimePeriodPicker;

public class CallSetActivity extends ServiceBaseActivity implements
		View.OnClickListener {
	/**
	 * The index chosen in the list dialog is also the request code and the period type later
	 * passed to addCallTime: 0 is by date and 1 is by time.
	 */
	private static final String[] periodTypes = new String[] { "按日期", "按时间" };
	private CallSetPeriodAdapter periodAdapter;

	@Override
	protected final void onFirstStart() {
		// 呼入限制
		Response response = getStore().queryCallIn(getPrimaryNumber());
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessageDialog(this, response.getResult()
					.getResultDesc());
			return;
		}
		// Only the first result item is read. When castIfInstance does not give back a Status, the
		// checkbox keeps its current state.
		Status status = (Status) ConversionUtils.castIfInstance(response.getData()
				.getResultXml().get(0), Status.class);
		if (status != null) {
			CheckBox chkCallin = (CheckBox) findViewById(R.id.chkCallin);
			// Server status 1 shows as checked, the value onClick sends for checked.
			chkCallin.setChecked(status.status == 1);
		}
		// 周末开启
		response = getStore().queryCallWeek(getPrimaryNumber());
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessageDialog(this, response.getResult()
					.getResultDesc());
			// Returning here also skips the later queries, so a failure on the incoming-call query
			// leaves the weekend box and the period list unloaded.
			return;
		}
		status = (Status) ConversionUtils.castIfInstance(response.getData()
				.getResultXml().get(0), Status.class);
		if (status != null) {
			CheckBox chkWeekend = (CheckBox) findViewById(R.id.chkWeekend);
			chkWeekend.setChecked(status.status == 1);
		}
		// 自定义时间限制
		response = getStore().queryCallTime(getPrimaryNumber());
		// 设置列表
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessageDialog(this, response.getResult()
					.getResultDesc());
			return;
		}
		// The period list is filled only when all three queries succeed.
		periodAdapter.setItems(response.getData().getResultXml());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 0 (the date picker) maps to type 0, and any other code maps to type 1.
			// The picker's result intent supplies the "start" and "end" extras.
			int type = requestCode == 0 ? 0 : 1;
			Response response = getStore().addCallTime(getPrimaryNumber(), type,
					data.getStringExtra("start"), data.getStringExtra("end"));
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessageDialog(this, response.getResult()
						.getResultDesc());
			} else {
				// Re-running onFirstStart reloads both switches and the period list, so the newly
				// added period appears.
				onFirstStart();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chkCallin:
			// The box has already toggled when onClick runs, so isChecked is the new state:
			// checked sends 1 and unchecked sends 0. On failure the box keeps the new state and
			// only the error is shown.
			Response response = getStore().setCallIn(
							getPrimaryNumber(),
							((CheckBox) v).isChecked() ? 1 : 0);
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessageDialog(this, response.getResult()
						.getResultDesc());
			}
			break;
		case R.id.chkWeekend:
			response = getStore().setCallWeek(
							getPrimaryNumber(),
							((CheckBox) v).isChecked() ? 1 : 0);
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessageDialog(this, response.getResult()
						.getResultDesc());
			}
			break;
		case R.id.btnAddPeriod:
			// showListDialog returns the chosen index; any value other than 0 or 1 opens nothing.
			int type = DialogUtils.showListDialog(this, "时段类型", periodTypes);
			if (type == 0) {
				Intent intent = new Intent(this, DatePeriodPicker.class);
				this.startActivityForResult(intent, 0);
			} else if (type == 1) {
				Intent intent = new Intent(this, TimePeriodPicker.class);
				this.startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_set);
		findViewById(R.id.chkCallin).setOnClickListener(this);
		findViewById(R.id.chkWeekend).setOnClickListener(this);
		periodAdapter = new CallSetPeriodAdapter(this,this);
		ListView listPeriod = (ListView) findViewById(R.id.listPeriod);
		listPeriod.setAdapter(periodAdapter);
		findViewById(R.id.btnAddPeriod).setOnClickListener(this);
	}
}
