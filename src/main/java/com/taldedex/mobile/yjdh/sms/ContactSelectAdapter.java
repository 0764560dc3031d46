/*
 * Binds rows of the contact-selection list. A letter header appears only where a row's indicator
 * differs from the previous row's, and names ending in an asterisk are stripped and shown in red.
 * Each row's checkbox shows whether its normalized number is in the activity's selected map, and
 * row clicks toggle that selection through ContactItemClickListener. Fast-scroll jumps go through
 * the activity's section position table.
 */
package com.taldedex.mobile.yjdh.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.contacts.AppHelper;

final class ContactSelectAdapter extends CursorAdapter implements
		SectionIndexer {

	final ContactSelectActivity activity;

	public ContactSelectAdapter(ContactSelectActivity activity, Context context) {
		super(context, null);
		this.activity = activity;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The cursor moves back to read the previous row's column 3 and then returns, so bindView
		// leaves it where it was. The first row compares against an empty string.
		String lastIndicator = "";
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
			lastIndicator = ContactSelectActivity
					.getIndicator(cursor.getString(3));
			cursor.moveToNext();
		}
		
		TextView tvAlpha = (TextView) view
				.findViewById(R.id.tvAlpha);
		String currentIndicator = ContactSelectActivity
				.getIndicator(cursor.getString(3));
		if (!currentIndicator.equals(lastIndicator)) {
			tvAlpha.setText(currentIndicator);
			tvAlpha.setVisibility(View.VISIBLE);
		} else {
			tvAlpha.setVisibility(View.GONE);
		}
		
		String number = cursor.getString(2);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		String displayName = cursor.getString(1);
		tvName.setTextColor(Color.BLACK);
		// A trailing asterisk marks the name; it is stripped before display and before the name is
		// stored in the row tag.
		if (displayName.endsWith("*")) {
			displayName = AppHelper.stripWildcard(displayName);
			tvName.setTextColor(Color.RED);
		}
		tvName.setText(displayName);
		// The number is stripped and normalized before display and before the selection lookup, so
		// the map key matches the value the click listener later reads from the tag.
		number = AppHelper.normalizeNumber(AppHelper.stripPrefix118333(number));
		((TextView) view.findViewById(R.id.tvNumber))
				.setText(number);
		CheckBox chkSpanContact = (CheckBox) view
				.findViewById(R.id.chkContact);
		chkSpanContact.setOnTouchListener(new ContactCheckTouchListener(this));
		chkSpanContact.setChecked(activity.selectedContactMap.containsKey(number));
		
		View itemLayout = view.findViewById(R.id.itemLayout);
		itemLayout.setTag(R.id.btnDial0, displayName);
		itemLayout.setTag(R.id.btnDial1, number);
		itemLayout.setOnClickListener(new ContactItemClickListener(this));
	}
	
	//SectionIndexer接口，为快速通讯录列表提供选中的分组位置
	@Override
	public final int getPositionForSection(int section) {
		// The section is treated as a character code, so 65 becomes "A". A section missing from
		// sectionPositions gives -1.
		activity.onSectionSelected(String.valueOf((char) section));
		return activity.sectionPositions.get(section, -1);
	}
	
	@Override
	public final int getSectionForPosition(int position) {
		// Every position maps to section 0 and getSections returns null, so only
		// section-to-position lookups are supported.
		return 0;
	}

	@Override
	public final Object[] getSections() {
		return null;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.contact_select_list_item, parent, false);
	}
	
}
