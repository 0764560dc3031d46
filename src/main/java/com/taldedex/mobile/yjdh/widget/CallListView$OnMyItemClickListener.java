package com.taldedex.mobile.yjdh.widget;

/**
 * Gets the row's number with the 118333 prefix removed.
 */
public interface CallListView$OnMyItemClickListener
{
	public void onMyItemClickListener( String strPhonNumber);
}
