/*
 * Screen that lists the call-time periods of the primary number and lets the user add one. Tapping
 * add asks for a period type and opens a date or time picker with request code 0 or 1; the
 * picker's start and end extras come back through onActivityResult, which sends them with a type
 * matching the request code and reloads the list through onFirstStart. onFirstStart uses the
 * adapter created in onCreate, so it has to run after onCreate.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.widget.DatePeriodPicker;
import com.taldedex.mobile.yjdh.widget.TimePeriodPicker;

public class PeriodActivity extends ServiceBaseActivity implements View.OnClickListener {
	
	private PeriodAdapter periodAdapter;
	
	/**
	 * Positions match the index returned by the list dialog in onClick: 0 opens the date picker, 1
	 * the time picker.
	 */
	private static final String[] periodTypes = {"按日期", "按时间"};

	@Override
	@SuppressWarnings("unchecked")
	protected final void onFirstStart() {
		MobileServiceClient store = getStore();
		String primaryNumber = getPrimaryNumber();
		Response response = store.queryCallTime(primaryNumber);
		
		// not ok
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessage(this, response.getResult().getResultDesc());
		} else {
			// Only a zero result code replaces the rows; on failure the list keeps what it showed
			// before.
			periodAdapter.setItems(response.getData().getResultXml());
		}
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String start = data.getStringExtra("start");
			String end = data.getStringExtra("end");
			// Starts at 1, so a request code other than 0 or 1 would be sent as type 1; code 0
			// maps to type 0 and code 1 to type 1.
			int type = 1;
			switch (requestCode){
			    case 0:
			    	type = 0;
			    	break;
			    case 1:
			    	type = 1;
			    	break;
			}
			Response response = getStore().addCallTime(getPrimaryNumber(), type, start, end);
			if (response.getResult().getResultCode() != 0) {
				DialogUtils.showMessage(this, response.getResult().getResultDesc());
			} else {
				
				onFirstStart();
			}
		}
    }

    @Override
    public void onClick(View v) {
    	// Any return value other than 0 or 1 starts no picker and so never reaches
    	// onActivityResult.
    	int type = DialogUtils.showListDialog(this, "时段类型", periodTypes);
    	int requestCode = 0;
    	
    	// 按日期
    	if (type == 0) {
    		requestCode = 0;
    		Intent intent = new Intent(this, DatePeriodPicker.class);
    		startActivityForResult(intent, requestCode);
    		
    	// 按时间
    	} else if (type == 1){
    		requestCode = 1;
    		Intent intent = new Intent(this, TimePeriodPicker.class);
    		startActivityForResult(intent, requestCode);
    	}
    }
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period);
		
		this.periodAdapter = new PeriodAdapter(this, this);
		ListView lvPeriod = (ListView) findViewById(R.id.lvPeriod);
		lvPeriod.setAdapter(periodAdapter);
		
		View btnAdd = findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
	}

}
