/*
 * List adapter that fills each row of the blacklist screen from a BlackNo item, showing its number
 * and attaching a long-press listener built from this adapter.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.BindingListAdapter;
import com.taldedex.mobile.yjdh.model.BlackNo;

final class BlacklistAdapter extends BindingListAdapter {
	
	final BlacklistActivity activity;
	
	public BlacklistAdapter(BlacklistActivity activity, Context context) {
		super(context, R.layout.blacklist_list_item);
		this.activity = activity;
	}

	@Override
	protected final void bindView(View view, Object object) {
		// Items must be BlackNo; any other type throws ClassCastException here.
		BlackNo blackNo = (BlackNo)object;
		((TextView)view.findViewById(R.id.tvBlackNo)).setText(blackNo.blackNo);
		// Stores the number on the row view itself, so code given only the view can tell which
		// number the row shows.
		view.setTag(blackNo.blackNo);
		view.setOnLongClickListener(new BlacklistLongClickListener(this));
	}
}
