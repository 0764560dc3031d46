package com.taldedex.mobile.yjdh.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.AttributeSet;

import com.taldedex.mobile.R;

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
	
	/**
	 * Column 1, the phone number, is the one queryPhoneNumbers reads.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, };
	
	// Numbers of contacts whose display name ends with '*'
	private static List queryPhoneNumbers(Context context){
		List list = new ArrayList(); 
        ContentResolver cr = context.getContentResolver();  
        // The doubled %% formats as one literal %, giving LIKE '%*', which matches names ending in
        // '*'.
        String whereClause = ( String.format( "%s like '%%%s'", ContactsContract.Contacts.DISPLAY_NAME, "*") );
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, whereClause, null, null);
        while (cursor.moveToNext()) {
        	list.add (  cursor.getString( 1 ) );
        }
        cursor.close();
        return list;
    }
	
	/**
	 * Field initializers run after the superclass constructor, so getResources is usable here.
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
		adapter = new CallListView$CallsAdapter(this, context);
		setAdapter( adapter );
		queryHandler = new CallListView$QueryHandler(context, this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		((CallListView$CallsAdapter) adapter).changeCursor( null );
	}
	
	public void setOnMyItemClickListener( CallListView.OnMyItemClickListener clickListener )
	{
		this.itemClickListener = clickListener;
	}
	
	private CallListView$QueryHandler queryHandler;
	
	// type 1: calls through the 118333 prefix or to marked contacts, type 2: all other calls, else: every call
	public void startQuery( int type )
	{
		List<String> phoneLsit = new ArrayList();
		phoneLsit = queryPhoneNumbers( getContext() );
		
		String phoneNum = "";
		for( int j=0; j<phoneLsit.size(); j++ ){
			if( j == 0 ){
				// Each number is escaped and quoted, so 123 and 456 become '123','456' for the IN
				// list.
				phoneNum = DatabaseUtils.sqlEscapeString( String.valueOf( phoneLsit.get( j ) ) );
			}else{
				phoneNum += "," + DatabaseUtils.sqlEscapeString( String.valueOf( phoneLsit.get( j ) ) );
			}
		}
		
		// str and str1 are complements. "118333" plus an 11-digit number gives 17 characters, over
		// 11, so it matches str; "11833312" has only 8 characters, so it matches str1.
		String str = String.format( "(number like '118333%%' and length(number)>11) or number in(%s)", phoneNum);
		String str1 = String.format( "(number not like '118333%%' or length(number)<=11) and number not in(%s)", phoneNum);
		
		this.callType = type;
		// The same token is used for cancel and start, so a new query drops a still-pending one.
		queryHandler.cancelOperation( 0x35 );
		switch ( type )
		{
		case 1:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, str, null,
					CallLog.Calls.DATE + " DESC" );
			break;
		case 2:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, str1, null,
					CallLog.Calls.DATE + " DESC" );
			break;
		
		default:
			queryHandler.startQuery( 0x35, null, CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null,
					null, CallLog.Calls.DATE + " DESC" );
			break;
		}
		
		this.queryType = type;
	}

	/**
	 * Gets the row's number with the 118333 prefix removed.
	 */
	public interface OnMyItemClickListener
	{
		public void onMyItemClickListener( String strPhonNumber);
	}
}
