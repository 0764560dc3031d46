/*
 * Base list view that owns a ContactInfoLoader and ties its work to the view's lifecycle. The
 * loader starts when the window becomes visible and stops when the window is gone or the view is
 * detached. Subclasses assign the adapter and call setAdapter, which hands any BaseAdapter to the
 * loader.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taldedex.mobile.yjdh.contacts.ContactInfoLoader;

public class AbstractContactListView extends ListView {
	protected BaseAdapter adapter;
	
	protected ContactInfoLoader contactCache;
	
	public AbstractContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCacheColorHint(Color.TRANSPARENT);
		
		// The adapter field is still null while this base constructor runs, so setAdapter supplies
		// the loader's adapter later.
		contactCache = new ContactInfoLoader(context, adapter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		contactCache.stop();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// INVISIBLE matches neither case, so the loader is left as it was.
		switch (visibility) {
		case View.GONE:
			contactCache.stop();
			break;
		case View.VISIBLE:
			contactCache.start();
			break;
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if( adapter instanceof BaseAdapter ){
			this.contactCache.setAdapter((BaseAdapter) adapter);
		}
	}
}
