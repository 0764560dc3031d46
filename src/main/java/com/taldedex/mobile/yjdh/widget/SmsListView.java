package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.dial.CallDetailActivity;
import com.taldedex.mobile.yjdh.model.ContactInfo;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;

public class SmsListView extends AbstractContactListView {

	final static Uri conversationsUri = Uri.parse("content://mms-sms/conversations?simple=true");
	final static Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
	final static Uri smsUri = Uri.parse("content://sms/");
	final static Uri inboxUri = Uri.parse("content://sms/inbox");
	final static ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.RED);
	
	static final String[] smsProjection = new String[] {
		"_id", "thread_id", "address", "body", "date"
	};
	
	int queryType = 1;
	SparseIntArray unreadCounts;
	View loadingView;
	Context context;
	
	private Drawable primaryDrawable;
	private Drawable secondaryDrawable;

	public SmsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		unreadCounts = new SparseIntArray();
		
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context); 
    	loadingView = inflater.inflate(R.layout.list_loading, null);
    	addHeaderView(loadingView);
    	
    	primaryDrawable = getResources().getDrawable(R.drawable.primary);
    	secondaryDrawable = getResources().getDrawable(R.drawable.secondary);
    	
    	adapter = new SmsAdapter(this, context, null);
    	setAdapter(adapter);
    	startQuery(queryType);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		((SmsAdapter)adapter).changeCursor(null);
	}
	
	public void startQuery(int type) {
    	queryType = type;
    	new SmsTask(this, queryType).execute();
    }

	static class SmsTask extends AsyncTask<Object, Integer, Cursor> {
		
		private int queryType;
		final SmsListView listView;
		// Filled in the background and handed to the list on the UI thread, which binds rows from it.
		private SparseIntArray unreadCounts = new SparseIntArray();
		
		private SmsTask(SmsListView listView, int type) {
			super();
			this.listView = listView;
			queryType = type;
		}
		
		// The selections close the provider's WHERE parentheses so that a GROUP BY can be appended.
		private Cursor loadThreads() {
			Cursor cursor = null;
			
			final Context context = listView.context;
			final String selection = "1=1 and " + (listView.queryType != 2 ? "address like '118333%' and length(address)>=13" : "length(address)<13") + ")  group by (thread_id";
    		
    		
    		if (this.listView.queryType != 2) {
    			String[] unreadArgProjection = new String[] { "thread_id", "count(*) as count" };
    			String unreadCountCondition = "read=0" + " and address like '118333%'" + " and length(address)>=13" + ")  group by (thread_id";
    			
        		Cursor unreadCursor = context.getContentResolver().query(inboxUri, unreadArgProjection, unreadCountCondition, null, null);
        		try {
        			if (unreadCursor != null) {
            			
            			unreadCursor.moveToFirst();
            			while (!unreadCursor.isAfterLast()) {
            				unreadCounts.append(unreadCursor.getInt(0), unreadCursor.getInt(1));
            				unreadCursor.moveToNext();
            			}
            		}
				} finally {
					if (unreadCursor != null) {
						unreadCursor.close();
					}
				}
    			cursor = context.getContentResolver().query(smsUri, smsProjection, selection, null, "_id desc");
    		
    		} else {
    			
    			String[] unreadArgProjection = new String[] { "thread_id", "count(*) as count" };
    			String unreadCountCondition = "read=0" + " and length(address)<13" + ")  group by (thread_id";
        		Cursor unreadCursor = context.getContentResolver().query(inboxUri, unreadArgProjection, unreadCountCondition, null, null);
        		try {
        			if (unreadCursor != null) {
            			
            			unreadCursor.moveToFirst();
            			while (!unreadCursor.isAfterLast()) {
            				unreadCounts.append(unreadCursor.getInt(0), unreadCursor.getInt(1));
            				unreadCursor.moveToNext();
            			}
            		}
				} finally {
					if (unreadCursor != null) {
						unreadCursor.close();
					}
				}
    			cursor = context.getContentResolver().query(smsUri, smsProjection, selection, null, "_id desc");
    		}
			
			return cursor;
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			return loadThreads();
		}

		@Override
		protected void onPostExecute(Cursor result) {
			listView.removeHeaderView(listView.loadingView);
			listView.unreadCounts = unreadCounts;
			((SmsAdapter)listView.adapter).changeCursor(result);
		}
	}
	
	static final class SmsAdapter extends CursorAdapter {

		final SmsListView listView;
		
		public SmsAdapter(SmsListView listView, Context context, Cursor c) {
	    	super(context, c);
			this.listView = listView;
	    }
		
		private Object[] getThreadInfo(String threadId) {
			// A thread with no conversations row counts no messages and one recipient.
			Object[] info = new Object[] { 0, "" };
			Cursor cursor = listView.context.getContentResolver().query(conversationsUri, 
					new String[] { "_id", "message_count", "recipient_ids" },
					"_id=?", new String[] { threadId }, null);
			if (cursor != null) {
				try {
	            	if (cursor.moveToFirst()) {
	            		info[0] = cursor.getInt(1);
	            		info[1] = cursor.getString(2);
	            	}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return info;
		}
		
		final String lookupAddress(String id) {
			Cursor cursor = listView.context.getContentResolver().query(canonicalAddressesUri, 
					new String[] { "_id", "address" }, "_id=?", new String[] { id }, null);
			String address = "";
			if (cursor != null) {
				try {
					if (cursor.moveToLast()) {
						address = cursor.getString(1);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return address;
		}
		
		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			SmsListItemHolder holder = (SmsListItemHolder)view.getTag();
			String threadId = cursor.getString(1);
			
			Object[] threadInfo = getThreadInfo(threadId);
			int count = (Integer)threadInfo[0];
			String[] receipentIds = ((String)threadInfo[1]).split(" ");
			int receipentCount = receipentIds.length;
			
			String address = AppHelper.normalizeNumber(cursor.getString(2));
			String numberNoPrefix = AppHelper.stripPrefix118333(address);
			address = TextUtils.isEmpty(numberNoPrefix) ? address : numberNoPrefix;
			
			holder.name.setTextColor(Color.BLACK);
			ContactInfo contactInfo = listView.contactCache.lookup(address);
            if (contactInfo != ContactInfo.EMPTY) {
                SpannableString nameString = new SpannableString(
                		receipentCount == 1 ? 
                				contactInfo.displayName : 
                					String.format("%s等%d人", contactInfo.displayName, receipentCount));
               
                if (contactInfo.serviceType == 1) {
                	nameString.setSpan(redColorSpan, 0, contactInfo.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.name.setText(nameString);
                
                holder.photo.setImageBitmap(contactInfo.photo);
            } else {
            	holder.name.setText(receipentCount == 1 ? address : String.format("%s等%d人", address, receipentCount));
            	holder.photo.setImageResource(R.drawable.photo_default);
            }
            if (receipentCount > 1)
            	holder.photo.setImageResource(R.drawable.photo_group);
            
            if (listView.unreadCounts.indexOfKey(Integer.valueOf(threadId)) < 0) {
            	holder.count.setVisibility(View.VISIBLE);
            	holder.unreadCount.setVisibility(View.GONE);
            	holder.count.setText(String.format("(%d)",  (count / receipentCount)));
            } else {
            	holder.count.setVisibility(View.GONE);
            	holder.unreadCount.setVisibility(View.VISIBLE);
            	holder.unreadCount.setText(String.valueOf(listView.unreadCounts.get(Integer.valueOf(threadId))));
            } 
            
            long date = cursor.getLong(4);
            if (ConversionUtils.daysBetween(date, System.currentTimeMillis()) == 0) {
            	holder.date.setText(DateFormat.format("kk:mm", date));
            } else {
            	holder.date.setText(DateFormat.format("MM-dd", date));
            }
			holder.body.setText(cursor.getString(3));
			
			holder.detailButton.setTag(address);
			holder.detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(listView.context, CallDetailActivity.class);
					intent.putExtra("number", (String)v.getTag());
					intent.putExtra("showType", 2);
					intent.putExtra("serviceType", listView.queryType);
					listView.context.startActivity(intent);
				}
			});
			
			view.setTag(R.id.btnDial0, threadId);
			view.setTag(R.id.btnDial1, receipentIds);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] ids = (String[])v.getTag(R.id.btnDial1);
					String[] receipents = new String[ids.length];
					int i = 0;
					for (String s : ids) {
						receipents[i++] = AppHelper.stripPrefix118333(AppHelper.normalizeNumber(lookupAddress(s)));
					}
					
					Intent intent = new Intent(listView.context, SmsDetailActivity.class);
					intent.putExtra("threadId", (String)v.getTag(R.id.btnDial0));
					intent.putExtra("number", TextUtils.join(",", receipents));
					listView.context.startActivity(intent);
				}
			});
		}

		private Cursor currentCursor = null;
		private ContentObserver cursorObserver = new ContentObserver(new Handler()) {

			@Override
			public boolean deliverSelfNotifications() {
				return true;
			}

			@Override
			public void onChange(boolean selfChange) {
				listView.startQuery(listView.queryType);
			}
		};
		
		@Override
		public final void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			if (currentCursor != cursor) {
				if (currentCursor != null ) {
					currentCursor.unregisterContentObserver(cursorObserver);
					currentCursor.close();
				}
				currentCursor = cursor;
				if (cursor != null) {
					cursor.registerContentObserver(cursorObserver);
	                notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
		
		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    	View view = inflater.inflate(R.layout.sms_list_item, parent, false);
			SmsListItemHolder holder = new SmsListItemHolder(listView);
			holder.photo = (ImageView)view.findViewById(R.id.imgPhoto);
			holder.name = (TextView)view.findViewById(R.id.tvName);
			holder.count = (TextView)view.findViewById(R.id.tvCount); 
			holder.unreadCount = (TextView)view.findViewById(R.id.tvUnreadCount);
			holder.date = (TextView)view.findViewById(R.id.tvDate);
			holder.body = (TextView)view.findViewById(R.id.tvBody);
			holder.detailButton = view.findViewById(R.id.btnSmsDetail);
			view.setTag(holder);
			return view;
		}
		
	}

	static final class SmsListItemHolder {
		
		final SmsListView owner;
		
		private SmsListItemHolder(SmsListView listView) {
			owner = listView;
		}
		
		ImageView photo;
		TextView name;
		TextView count;
		TextView unreadCount;
		TextView date;
		TextView body;
		View detailButton;
	}

	
}
