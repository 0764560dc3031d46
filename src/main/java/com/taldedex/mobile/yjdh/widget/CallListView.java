/*
 * Shows the device call log as a list, either whole or split into two complementary groups. The
 * split is by number prefix and by contacts whose name ends in '*'. startQuery builds the SQL
 * selection and runs it through an AsyncQueryHandler, and onQueryComplete hands the cursor to
 * CallsAdapter. CallsAdapter binds each row with a name and photo from the inherited contact
 * loader, and reruns the last query type with a cleared cache when its content changes. Each row's
 * detail button opens CallDetailActivity, and tapping the row passes its number to an outside
 * listener.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.CursorListAdapter;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.dial.CallDetailActivity;
import com.taldedex.mobile.yjdh.model.ContactInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallListView extends AbstractContactListView
{	
	private static final String[] CALL_LOG_PROJECTION = new String[] { CallLog.Calls._ID,
			CallLog.Calls.NUMBER,
			CallLog.Calls.DATE,
			CallLog.Calls.TYPE,
			CallLog.Calls.CACHED_NAME
	};
	
	private static final String[] CONTACT_PROJECTION = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, };
	
	// Numbers of contacts whose display name ends with '*'
	private static List queryPhoneNumbers(Context context){
		List list = new ArrayList(); 
        ContentResolver cr = context.getContentResolver();  
        // With the format's escaped percent signs this becomes the display-name column like '%*',
        // a pattern matching names whose last character is '*'.
        String whereClause = ( String.format( "%s like '%%%s'", ContactsContract.Contacts.DISPLAY_NAME, "*") );
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, whereClause, null, null);
        while (cursor.moveToNext()) {
        	// Column 1 of CONTACT_PROJECTION is the phone number, and a contact with several
        	// numbers adds each one.
        	list.add (  cursor.getString( 1 ) );
        }
        cursor.close();
        return list;
    }
	
	/**
	 * Field initializers run after the superclass constructor and before this constructor's body,
	 * so these icons are ready before the adapter binds any row.
	 */
	Drawable callInIcon = getResources().getDrawable( R.drawable.call_in );
	Drawable callOutIcon = getResources().getDrawable( R.drawable.call_out );
	Drawable callMissIcon = getResources().getDrawable( R.drawable.call_miss );	
	
	private Drawable primaryDrawable = getResources().getDrawable(R.drawable.primary);
	private Drawable secondaryDrawable = getResources().getDrawable(R.drawable.secondary);
	private DialSelectorDlg dialSelector;
	
	CallListView.OnMyItemClickListener itemClickListener;
	Context context;
	int queryType;
	int callType = 1;
	
	public CallListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);	
		dialSelector = new DialSelectorDlg(context);		
		this.context = context;
		// The overridden setAdapter also gives this adapter to the contact loader, so the rows and
		// the loader share it.
		adapter = new CallsAdapter(this, context);
		setAdapter( adapter );
		queryHandler = new QueryHandler(context, this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		((CallsAdapter) adapter).changeCursor( null );
	}
	
	public void setOnMyItemClickListener( CallListView.OnMyItemClickListener clickListener )
	{
		this.itemClickListener = clickListener;
	}
	
	private QueryHandler queryHandler;
	
	// type 1: calls through the 118333 prefix or to marked contacts, type 2: all other calls, else: every call
	public void startQuery( int type )
	{
		// This contacts query runs synchronously on the caller's thread, unlike the call-log query
		// below.
		List<String> markedNumbers = queryPhoneNumbers( getContext() );
		
		String numberList = "";
		// Builds a comma-separated list of SQL-escaped literals: for example, 123 and 456 become
		// '123','456'. With no marked contacts it stays empty.
		for( int j=0; j<markedNumbers.size(); j++ ){
			if( j == 0 ){
				numberList = DatabaseUtils.sqlEscapeString( String.valueOf( markedNumbers.get( j ) ) );
			}else{
				numberList += "," + DatabaseUtils.sqlEscapeString( String.valueOf( markedNumbers.get( j ) ) );
			}
		}
		
		// secondarySelection and primarySelection are complements. "118333" plus an 11-digit number
		// gives 17 characters, over 11, so it matches secondarySelection; "11833312" has only 8
		// characters, so it matches primarySelection.
		String secondarySelection = String.format( "(number like '118333%%' and length(number)>11) or number in(%s)", numberList);
		String primarySelection = String.format( "(number not like '118333%%' or length(number)<=11) and number not in(%s)", numberList);
		
		// callType and queryType both end up equal to type. onContentChanged reruns the query with
		// queryType, and the detail screen receives callType.
		this.callType = type;
		// Every call-log query here uses token 0x35, so this drops a still-queued earlier query
		// before the new one is queued.
		queryHandler.cancelOperation( 0x35 );
		switch ( type )
		{
		// Results are newest first in every case, and any type other than 1 or 2 reads the whole
		// log.
		case 1:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, secondarySelection, null,
					CallLog.Calls.DATE + " DESC" );
			break;
		case 2:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, primarySelection, null,
					CallLog.Calls.DATE + " DESC" );
			break;
		
		default:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null,
					null, CallLog.Calls.DATE + " DESC" );
			break;
		}
		
		this.queryType = type;
	}

	public interface OnMyItemClickListener
	{
		public void onMyItemClickListener( String number);
	}

	/**
	 * Caches a row's child views, which createHolder creates once per row view and bindView finds
	 * again through the view's tag.
	 */
	static final class CallListItemHolder
	{	
		ImageView photoView;
		ImageView callTypeView;
		TextView nameView;
		TextView countView;
		TextView numberView;
		TextView dateView;
		View detailButton;
		final CallListView callListView;
	
		CallListItemHolder(CallListView callListView)
		{
			this.callListView = callListView;
		}
	}

	static final class CallsAdapter extends CursorListAdapter
	{
		final CallListView callListView;
	
		public CallsAdapter(CallListView outer, Context context)
		{
			super( context );
			callListView = outer;
		}
	
		@Override
		protected final int getIdFromCursor(Cursor cursor)
		{
			// Rows whose numbers normalize to the same string get the same id, computed from that
			// string's hashCode.
			return AppHelper
					.normalizeNumber( cursor.getString( 1 ) )
					.hashCode();
		}
	
		@Override
		protected final View newView(Context context, ViewGroup viewgroup)
		{
			LayoutInflater inflater = ( LayoutInflater ) context
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			return inflater.inflate( R.layout.call_list_item, viewgroup,
					false );
		}
	
		@Override
		protected final Object createHolder(View view)
		{
			CallListItemHolder holder = new CallListItemHolder( callListView );
			holder.photoView = ( ImageView ) view
					.findViewById( R.id.imgPhoto );
			holder.callTypeView = ( ImageView ) view
					.findViewById( R.id.imgCallType );
			holder.nameView = ( TextView ) view.findViewById( R.id.tvName );
			holder.countView = ( TextView ) view.findViewById( R.id.tvCount );
			holder.numberView = ( TextView ) view
					.findViewById( R.id.tvNumber );
			holder.dateView = ( TextView ) view
					.findViewById( R.id.tvDate );		
			holder.detailButton = view.findViewById( R.id.btnCallDetail );
			return holder;
		}
	
		@Override
		protected final void onContentChanged()
		{
			// The cache is cleared before the requery so that names and photos are looked up again
			// for the new rows.
			callListView.contactCache.clearCache();
			callListView.startQuery( callListView.queryType );
		}
	
		@Override
		protected final void bindView(View view, Cursor cursor, int callCount)
		{
			Object tag = view.getTag();
			CallListItemHolder holder = tag instanceof CallListItemHolder ? 
							( CallListItemHolder ) tag : null;
			// A view without a holder tag is left unbound.
			if( holder != null )
			{
				String number = AppHelper.normalizeNumber( cursor.getString( 1 ) );
				// The number that is shown and looked up drops the prefix, while the full number
				// is kept for the detail button. If stripping leaves nothing, the full number is
				// used.
				String numberNo118333 = AppHelper.stripPrefix118333( number );
			
				if( TextUtils.isEmpty(numberNo118333) ) {
					numberNo118333 = number;
				}		
			
				long date = cursor.getLong( 2 );
			
				// Reset on every bind because row views are recycled.
				holder.nameView.setTextColor(Color.BLACK);
			
				ContactInfo info = callListView.contactCache.lookup(numberNo118333);
				// EMPTY is compared by identity as the no-match value. In that case the name view
				// shows the number itself, along with the default photo.
				if(info != ContactInfo.EMPTY ){
					holder.nameView.setText(info.displayName);				
					holder.photoView.setImageBitmap(info.photo);
				}else{
					holder.nameView.setText(numberNo118333);
					holder.photoView.setImageResource(R.drawable.photo_default);
				}
			
				holder.numberView.setText( numberNo118333 );
				// callCount comes from the base adapter: for example, 3 renders as (3).
				holder.countView.setText("("+String.valueOf(callCount)+")");
			
				// A call from today shows hour and minute in 24-hour form, and an older call shows
				// month and day.
				if( ConversionUtils.daysBetween(date, System.currentTimeMillis() ) == 0 ){
					holder.dateView.setText(DateFormat.format("kk:mm", date));
				}else{
					holder.dateView.setText(DateFormat.format("MM-dd", date));
				}
			
				// Other type values clear the icon, so a recycled row keeps no previous one.
				switch ( cursor.getInt( 3 ) )
				{
					case CallLog.Calls.INCOMING_TYPE:
					{
						holder.callTypeView.setImageDrawable( callListView.callInIcon );
						break;
					}
				
					case CallLog.Calls.OUTGOING_TYPE:
					{
						holder.callTypeView.setImageDrawable( callListView.callOutIcon );
						break;
					}
				
					case CallLog.Calls.MISSED_TYPE:
					{
						holder.callTypeView.setImageDrawable( callListView.callMissIcon );
						break;
					}
				
					default:
					{
						holder.callTypeView.setImageDrawable( null );
						break;
					}
				}
						
				// The tag holds the full number, prefix included, so the click handler can tell
				// prefixed calls apart.
				holder.detailButton.setTag( number );
				holder.detailButton.setOnClickListener( new android.view.View.OnClickListener()
				{
					public void onClick(View view)
					{
						Intent intent = new Intent( callListView.context,
								CallDetailActivity.class );
						String tempPhoneNumber = ( String ) view
								.getTag();
						// "11833313800000000" yields number "13800000000" and moveHead true. Numbers of
						// at most 11 characters, which the query counts as unprefixed, or unprefixed
						// numbers pass unchanged. The length check keeps substring(0, 6) in range.
						if ((tempPhoneNumber.length() > 11)
								&& tempPhoneNumber.substring(0, 6).equals("118333")) {
							String showPhoneNumber = tempPhoneNumber.substring(6, tempPhoneNumber.length());
							intent.putExtra("number", showPhoneNumber);					
							intent.putExtra("moveHead", true);
						} else {
							intent.putExtra("number", tempPhoneNumber);
							intent.putExtra("moveHead", false);						
						}
						// The second put under serviceType replaces this one, so the activity
						// receives callType. Both values equal the type from the last startQuery.
						intent.putExtra("serviceType", callListView.queryType);
						intent.putExtra("showType", 1);
						intent.putExtra("serviceType", callListView.callType);
						callListView.context.startActivity(intent);
					}
				}
			
				);
			
				// The photo view's parent is taken as the row container that receives the click.
				View itemView = ( View ) holder.photoView
						.getParent();
				// The tag is keyed by R.id.btnDial0 and holds the prefix-free number that the
				// outside listener receives.
				itemView.setTag( R.id.btnDial0, numberNo118333 );
				itemView.setOnClickListener( new android.view.View.OnClickListener()
				{
					public void onClick(View view)
					{
						// setOnMyItemClickListener must have been called before any row is tapped,
						// because the listener is invoked without a check.
						callListView.itemClickListener
								.onMyItemClickListener( ( String ) view
										.getTag( R.id.btnDial0 ) );
					}
				}
			
				);
			}
		}
	}

	static final class QueryHandler extends AsyncQueryHandler
	{
		/**
		 * A weak reference lets the view be collected while a query is still running.
		 */
		private final WeakReference viewRef;
	
		public QueryHandler(Context context, View view)
		{
			super(context.getContentResolver() );
			viewRef = new WeakReference( ( CallListView ) view );
		}
	
		protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
		{	
			CallListView callListView = ( CallListView ) viewRef
					.get();
			// A live view takes the cursor through its adapter. If the view has been collected, no
			// adapter will take the cursor, so it is closed here.
			if (callListView != null)
			{
				( ( CallsAdapter ) callListView.adapter )
						.changeCursor( cursor );
			
			}
			else
			{
				cursor.close();
			}
		}
	}
}
