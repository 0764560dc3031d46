package com.taldedex.mobile.yjdh.widget;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import java.lang.ref.WeakReference;

final class CallListView$QueryHandler extends AsyncQueryHandler
{
	/**
	 * A weak reference keeps a pending query from holding a detached list in memory.
	 */
	private final WeakReference viewRef;
	
	public CallListView$QueryHandler(Context context, View view)
	{
		super(context.getContentResolver() );
		viewRef = new WeakReference( ( CallListView ) view );
	}
	
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
	{	
		CallListView callListView = ( CallListView ) viewRef
				.get();
		if (callListView != null)
		{
			( ( CallListView$CallsAdapter ) callListView.adapter )
					.changeCursor( cursor );
			
		}
		else
		{
			// With the view gone no adapter takes the cursor, so it is closed here.
			cursor.close();
		}
	}
}
