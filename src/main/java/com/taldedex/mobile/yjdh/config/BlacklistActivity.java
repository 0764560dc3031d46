/*
 * Lists blacklisted numbers for the primary number and lets the user add one. onCreate builds the
 * adapter and wires the add button. onFirstStart queries the store and either fills the adapter or
 * shows the server's error text. The add button opens dialog id 0, whose OK button hands the typed
 * number to BlacklistAddListener.
 */
package com.taldedex.mobile.yjdh.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.BindingListAdapter;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.model.Response;

public class BlacklistActivity extends ServiceBaseActivity implements
View.OnClickListener {
	private BindingListAdapter adapter;

	@Override
	protected final void onFirstStart() {
		Response response = getStore().queryBlackPhone(getPrimaryNumber());
		// A result code of 0 is success; any other code shows its description and leaves the list
		// as it was.
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessageDialog(this, response.getResult()
					.getResultDesc());
		} else {
			adapter.setItems(response.getData().getResultXml());
		}
	}

	@Override
	public void onClick(View v) {
		showDialog(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		adapter = new BlacklistAdapter(this, this);
		ListView lvBlacklist = (ListView) findViewById(R.id.lvBlacklist);
		lvBlacklist.setAdapter(adapter);
		findViewById(R.id.btnAdd).setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored because only id 0 is ever requested. Android keeps the dialog after
		// the first call, so later showDialog(0) calls reuse the same EditText and whatever text
		// it still holds.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_blackno, null);
		EditText edtBlackNo = (EditText) view.findViewById(R.id.edtBlackNo);
		return new AlertDialog.Builder(this).setTitle("黑名单号码").setView(view)
				.setPositiveButton("确定", new BlacklistAddListener(this, edtBlackNo))
				.setNegativeButton("取消", null).create();
	}
}
