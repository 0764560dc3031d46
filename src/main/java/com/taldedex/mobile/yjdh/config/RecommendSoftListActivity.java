/*
 * Lists recommended software for the primary number. onCreate attaches a loading header to the
 * list before setting the adapter; onFirstStart queries the service, removes that header whatever
 * the outcome, then either fills the adapter with the result XML or shows the server's error text.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.BindingListAdapter;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.contacts.MobileServiceClient;
import com.taldedex.mobile.yjdh.model.Response;

public class RecommendSoftListActivity extends ServiceBaseActivity {
	
	private BindingListAdapter adapter;
	private ListView listView;
	private View headerView;

	@Override
	protected final void onFirstStart() {
		super.onFirstStart();
		
		MobileServiceClient store = getStore();
		String primaryNumber = getPrimaryNumber();
		
		Response response = store.queryRecommendSoft(primaryNumber);
		// Removed before the result is checked, so a failed query leaves an empty list instead of
		// a lingering loading row.
		listView.removeHeaderView(headerView);
		if (response.getResult().getResultCode() != 0) {
			DialogUtils.showMessage(this, response.getResult().getResultDesc());
		} else {
			adapter.setItems(response.getData().getResultXml());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_soft_list);
		
		this.adapter = new RecommendSoftAdapter(this, this);
		
		this.listView = (ListView) findViewById(R.id.soft_list_view);
		headerView = LayoutInflater.from(this).inflate(R.layout.list_loading, null);
		// The header goes in before setAdapter, since older ListView versions accept headers only
		// before an adapter is set.
		listView.addHeaderView(headerView);
		
		listView.setAdapter(adapter);
	}
	

}
