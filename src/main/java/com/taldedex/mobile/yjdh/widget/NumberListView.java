/*
 * A list view that searches contacts, the call log and SMS addresses for numbers that contain a
 * keyword. Which sources are searched depends on bit flags read from a styled attribute.
 * startSearch runs SearchTask in the background, which builds maps of name, highlighted number
 * and, for contacts, a photo id. On the UI thread the task hands that list to NumberAdapter. The
 * adapter binds rows, loads photos through ContactPhotoManager and reports a tapped row's name and
 * number to the listener. The search, highlight and add methods share keyword, keywordLength and
 * addedNumbers. Photo loading pauses while the list flings.
 */
package com.taldedex.mobile.yjdh.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.contacts.ContactPhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NumberListView extends ListView implements OnScrollListener
{
	public interface OnNumberSelectedListener
	{
		/**
		 * Receives the displayed name, with any trailing wildcard already stripped, and the plain
		 * number string.
		 */
		public void onNumberSelected(String name, String number);
	}
	
	final class NumberAdapter extends BaseAdapter
	{
		/**
		 * Each map holds "name" as a String and "number" as a SpannableStringBuilder. It holds
		 * "photo" as a Long only for contact rows.
		 */
		private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		final NumberListView listView;
		private LayoutInflater inflater;
		
		public NumberAdapter(NumberListView numberListView, Context context) 
		{
			super();
			listView = numberListView;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public final int getCount()
		{
			return items.size();
		}
		
		public final Object getItem(int position)
		{
			return items.get(position);
		}
		
		public final long getItemId(int position)
		{
			// Ids are just positions, so they do not stay attached to a number across searches.
			return position;
		}
		
		public final View getView(int position, View view, ViewGroup parent)
		{
			NumberListItemHolder tagItemHolder;
			// Holder pattern: a new row is inflated once and its child views are cached in the
			// tag, and a recycled row reuses them.
			if (view == null)
			{
				view = inflater.inflate(R.layout.number_list_item, parent, false);
				tagItemHolder = new NumberListItemHolder(listView);
				tagItemHolder.nameView = ((TextView)view.findViewById(R.id.tvName));
				tagItemHolder.numberView = ((TextView)view.findViewById(R.id.tvNumber));
				tagItemHolder.photoView = ((ImageView)view.findViewById(R.id.imgPhoto));
				view.setTag(tagItemHolder);
			}
			else
			{
				tagItemHolder = (NumberListItemHolder)view.getTag();
			}

			// Clamps the position. With an empty list it becomes -1, get throws, the catch leaves
			// contact null, and the view is returned unbound.
			if (position < 0)
				position = 0;
			if (position >= this.items.size())
				position = this.items.size() - 1;
			Map<String, Object> contact = null;
			try
			{
				contact = this.items.get(position);
			}
			catch (Exception e)
			{
			}

			if (contact != null)
			{
				String str = (String)contact.get("name");
				// A name ending in "*" is shown in red after AppHelper.stripWildcard.
				if (str.endsWith("*"))
				{
					str = AppHelper.stripWildcard(str);
					tagItemHolder.nameView.setTextColor(Color.RED);
				}
				else
				{
					tagItemHolder.nameView.setTextColor(Color.BLACK);
				}
				
				tagItemHolder.nameView.setText(str);
				tagItemHolder.numberView.setText((SpannableStringBuilder)contact.get("number"));
				
				// Only contact rows carry "photo", so call log and SMS rows show the default
				// image.
				if (contact.containsKey("photo"))
					listView.photoLoader.loadPhoto(tagItemHolder.photoView, (Long)contact.get("photo"));
				else 
					tagItemHolder.photoView.setImageResource(R.drawable.photo_default);
				
				// Stores the row's values under id keys so the click listener reads the data last
				// bound to this view, not a captured position.
				view.setTag(R.id.btnDial0, str);
				// toString drops the highlight span, so the listener gets plain text.
				view.setTag(R.id.btnDial1, contact.get("number").toString());
				view.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						if (listView.listener != null)
							listView.listener.onNumberSelected((String)view.getTag(R.id.btnDial0), (String)view.getTag(R.id.btnDial1));
					}
				});
			}
				
			return view;
		}

		public final void setList(List<Map<String, Object>> list)
		{
			// Only swaps the reference, so the caller must notify the adapter afterwards.
			items = list;
		}
	}
	
	final class NumberListItemHolder
	{
		TextView nameView;
		TextView numberView;
		ImageView photoView;
		
		final NumberListView listView;
		private NumberListItemHolder(NumberListView numberListView)
		{
			super();
			listView = numberListView;
		}
	}
	
	private class SearchTask extends AsyncTask
	{
		private SearchTask() 
		{
			super();
		}

		private List<Map<String, Object>> search(String... params)
		{
			ContentResolver contentResolver = context.getContentResolver();
			String keyword = params[0];
			List<Map<String, Object>> phoneContacts = new ArrayList<Map<String, Object>>();
			// Searches run one at a time, each setting the keyword that highlight and the filters
			// read and clearing addedNumbers when it starts, so a newer search changes neither
			// under a running one. Duplicate checks apply only within one search.
			NumberListView.this.keyword = keyword;
			keywordLength = keyword.length();
			addedNumbers.clear();
			
			try
			{
				// Mode 1 uses the provider's filter URI and mode 2 is tried only when 1 is unset,
				// while 4 and 8 are independent. Example: filterMode 5 queries the filter URI and
				// the call log, and 6 queries the number LIKE and the call log.
				if (hasMode(NumberListView.this, 1))
				{
					Uri lookupUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, keyword);
					addContacts(NumberListView.this, contentResolver.query(lookupUri, CONTACT_PROJECTION,  
							null, null, "display_name COLLATE LOCALIZED"), phoneContacts);
				}
				else if (hasMode(NumberListView.this, 2))
				{
					addContacts(NumberListView.this, contentResolver.query(Phone.CONTENT_URI, CONTACT_PROJECTION,  
							Phone.NUMBER + " like ?", new String[] { "%" + keyword + "%" }, "display_name COLLATE LOCALIZED"), phoneContacts);
				}
				
				// The selection closes the WHERE clause early to append a GROUP BY
				if (hasMode(NumberListView.this, 4))
				{
					addCallLogNumbers(NumberListView.this, contentResolver.query(CallLog.Calls.CONTENT_URI, NUMBER_PROJECTION,  
						"number like ?)  group by number -- (", new String[] { "%" + keyword + "%" }, null), phoneContacts);
				}
				
				if (hasMode(NumberListView.this, 8))
				{
					addSmsNumbers(NumberListView.this, contentResolver.query(SMS_URI, SMS_PROJECTION,  
							"address like ?)  group by thread_id -- (", new String[] { "%" + keyword + "%" }, null), phoneContacts);
				}
			}
			catch (Exception e)
			{
				// A failure is only logged, and rows added by earlier queries in this search are
				// still returned.
				Log.w("NumberList", "" + e);
			}
			
			return phoneContacts;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// startSearch passes a String[], so this cast holds.
			return search((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The list is handed over on the UI thread, and invalidation makes the list re-read it.
			adapter.setList((List<Map<String, Object>>) result);
			adapter.notifyDataSetInvalidated();
		}
	}
	
	static final String[] NUMBER_PROJECTION = new String[] { CallLog.Calls.NUMBER };
	/**
	 * Column order matters: addContacts reads name at 0, number at 1 and photo id at 2.
	 */
	static final String[] CONTACT_PROJECTION = new String[] { Contacts.DISPLAY_NAME, Phone.NUMBER, Contacts.PHOTO_ID };
	static final Uri SMS_URI = Uri.parse("content://sms/");
	static final String[] SMS_PROJECTION = {"address"};
	
	Set<String> addedNumbers = new HashSet<String>();
	String keyword;
	private int keywordLength;
	private static final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.rgb(253, 132, 14));
	OnNumberSelectedListener listener;
	/**
	 * Bit flags 1, 2, 4 and 8. With 0, no source is queried and every search yields an empty list.
	 */
	int filterMode = 0;
	NumberAdapter adapter;
	Context context;
	ContactPhotoManager photoLoader;

	public NumberListView(Context context, AttributeSet attr) 
	{
		super(context, attr);
		this.setCacheColorHint(Color.TRANSPARENT);
		
		this.context = context;
		TypedArray styledAttributes = context.obtainStyledAttributes(attr, R.styleable.NumberListView);
		// Reads the first attribute of the styleable array, defaulting to 0.
		filterMode = styledAttributes.getInt(0, 0);
		styledAttributes.recycle();
		
		photoLoader = new ContactPhotoManager(context);
		adapter = new NumberAdapter(this, context);
		this.setAdapter(adapter);
		setOnScrollListener(this);
	}

	final SpannableStringBuilder highlight(String text)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Only the first occurrence is coloured. Example: keyword "55" in "0155523" gives i=2 and
		// a span over 2..4.
		int i = text.indexOf(this.keyword);
		if (i >= 0)
			builder.setSpan(highlightSpan, i, i + keywordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	static void addContacts(NumberListView listView, Cursor cursor, List<Map<String, Object>> contacts)
	{
		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast())
				{
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("name", cursor.getString(0));
					// Separators are stripped before highlighting and recording, so later
					// duplicate checks compare against this form.
					String str = PhoneNumberUtils.stripSeparators(cursor.getString(1));
					item.put("number", listView.highlight(str));
					// Stored for every contact row, which is why those rows always take the photo
					// path in getView.
					item.put("photo", cursor.getLong(2));
					contacts.add(item);
					listView.addedNumbers.add(str);
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	static boolean hasMode(NumberListView listView, int mode)
	{
		// Every bit of mode must be set, and for the single-bit modes used here that is a plain
		// bit test.
		return (listView.filterMode & mode) == mode;
	}
	
	static void addCallLogNumbers(NumberListView listView, Cursor cursor, List<Map<String, Object>> contacts)
	{
		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast())
				{
					// The match is checked again after normalizing, because the LIKE query ran on
					// the raw stored value.
					String str = AppHelper.stripPrefix118333(AppHelper.normalizeNumber(cursor.getString(0)));
					if ((!listView.addedNumbers.contains(str)) && (str.indexOf(listView.keyword) != -1))
					{
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("name", str);
						item.put("number", listView.highlight(str));
						contacts.add(item);
						listView.addedNumbers.add(str);
					}
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	static void addSmsNumbers(NumberListView listView, Cursor cursor, List<Map<String, Object>> contacts)
	{
		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String str = AppHelper.stripPrefix118333(AppHelper.normalizeNumber(cursor.getString(0)));
					// Skips numbers already listed from contacts, the call log or an earlier thread.
					if ((!listView.addedNumbers.contains(str)) && (str.indexOf(listView.keyword) != -1))
					{
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("name", str);
						item.put("number", listView.highlight(str));
						contacts.add(item);
						listView.addedNumbers.add(str);
					}
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Releases the photo loader's resources once the list leaves its window.
		photoLoader.clear();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Photos load again as soon as the list is idle or scrolled by touch.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
			photoLoader.pause();
		else 
			photoLoader.resume();
	}
	
	public void setOnNumberSelectedListener(OnNumberSelectedListener listener)
	{
		this.listener = listener;
	}
	
	public void startSearch(String keyword)
	{
		// The task sets the keyword and clears addedNumbers itself. A null keyword makes it throw.
		new SearchTask().execute(new String[] { keyword });
	}
}
