package com.taldedex.mobile.yjdh.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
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

/**
 * Column indices follow CALL_LOG_PROJECTION: 1 is the number, 2 the date, 3 the type.
 */
final class CallListView$CallsAdapter extends CursorListAdapter
{
	final CallListView callListView;
	
	public CallListView$CallsAdapter(CallListView outer, Context context)
	{
		super( context );
		callListView = outer;
	}
	
	@Override
	protected final int getIdFromCursor(Cursor cursor)
	{
		// The id is the hash of the normalized number, so rows with the same number share an id.
		return AppHelper
				.normalizeNumber( cursor.getString( 1 ) )
				.hashCode();
	}
	
	@Override
	protected final View newView(Context context, ViewGroup viewgroup)
	{
		LayoutInflater inflater = ( LayoutInflater ) context
				.getSystemService( "layout_inflater" );
		return inflater.inflate( R.layout.call_list_item, viewgroup,
				false );
	}
	
	@Override
	protected final Object createHolder(View view)
	{
		CallListView$CallListItemHolder holder = new CallListView$CallListItemHolder( callListView );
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
		// The cache is cleared before requerying, so new rows look up contacts afresh.
		callListView.contactCache.clearCache();
		// Requerying with the last type keeps the current filter.
		callListView.startQuery( callListView.queryType );
	}
	
	@Override
	protected final void bindView(View view, Cursor cursor, int position)
	{
		Class<CallListView$CallListItemHolder> holderClass = CallListView$CallListItemHolder.class;
		Object tag = view.getTag();
		// A row whose tag is not a holder is left unbound.
		CallListView$CallListItemHolder holder = holderClass.isInstance( tag ) ? 
						CallListView$CallListItemHolder.class.cast( tag ) : null;
		if( holder != null )
		{
			int type = cursor.getInt( 3 );
			String number = AppHelper.normalizeNumber( cursor.getString( 1 ) );
			String numberNo118333 = AppHelper.stripPrefix118333( number );
			
			// If stripping the prefix leaves nothing, the full number is used.
			if( TextUtils.isEmpty(numberNo118333) ) {
				numberNo118333 = number;
			}		
			
			long date = cursor.getLong( 2 );
			
			holder.nameView.setTextColor(Color.BLACK);
			
			ContactInfo info = callListView.contactCache.lookup(numberNo118333);
			if(info != ContactInfo.EMPTY ){
				holder.nameView.setText(info.displayName);				
				holder.photoView.setImageBitmap(info.photo);
			}else{
				holder.nameView.setText(numberNo118333);
				holder.photoView.setImageResource(R.drawable.photo_default);
			}
			
			holder.numberView.setText( numberNo118333 );
			holder.countView.setText("("+String.valueOf(position)+")");
			
			// Today's calls show the time (kk runs 01-24), older calls show month-day, e.g.
			// "14:05" versus "03-17".
			if( ConversionUtils.daysBetween(date, System.currentTimeMillis() ) == 0 ){
				holder.dateView.setText(DateFormat.format("kk:mm", date));
			}else{
				holder.dateView.setText(DateFormat.format("MM-dd", date));
			}
			
			// Other type values clear the icon, so a recycled row keeps no previous one.
			switch ( cursor.getInt( 3 ) )
			{
				case 1:
				{
					holder.callTypeView.setImageDrawable( callListView.callInIcon );
					break;
				}
				
				case 2:
				{
					holder.callTypeView.setImageDrawable( callListView.callOutIcon );
					break;
				}
				
				case 3:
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
						
			// The full number is stored, prefix included; the click handler strips the prefix.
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
					intent.putExtra("serviceType", callListView.queryType);
					intent.putExtra("showType", 1);
					intent.putExtra("serviceType", callListView.callType);
					callListView.context.startActivity(intent);
				}
			}
			
			);
			
			View lView = ( View ) holder.photoView
					.getParent();
			// The keyed tag leaves the view's plain tag free.
			lView.setTag( R.id.btnDial0, numberNo118333 );
			lView.setOnClickListener( new android.view.View.OnClickListener()
			{
				public void onClick(View view)
				{
					callListView.itemClickListener
							.onMyItemClickListener( ( String ) view
									.getTag( R.id.btnDial0 ) );
				}
			}
			
			);
		}
	}
}
