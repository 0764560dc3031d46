package com.taldedex.mobile.yjdh.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's child views so bindView skips repeated findViewById calls.
 */
final class CallListView$CallListItemHolder
{	
	ImageView photoView;
	ImageView callTypeView;
	TextView nameView;
	TextView countView;
	TextView numberView;
	TextView dateView;
	View detailButton;
	final CallListView callListView;
	
	CallListView$CallListItemHolder(CallListView callListView)
	{
		this.callListView = callListView;
	}
}
