/*
 * Binds rows of a contacts cursor into list items for ContactListActivity, reading column 1 as the
 * name, 2 as the number, 3 as the sort key and 4 as the contact id. Each row is compared with the
 * previous one: a changed section key shows a header, and a changed contact id shows the photo and
 * name. Each item stores the number, id and name as view tags for ContactListMenuClickListener and
 * the long-click listeners. Fast-scroll looks up first positions in the activity's
 * sectionPositions and shows the letter overlay.
 */
package com.taldedex.mobile.yjdh.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.model.ContactInfo;

final class ContactListAdapter extends CursorAdapter implements
		SectionIndexer {
	final ContactListActivity activity;

	public ContactListAdapter(ContactListActivity activity, Context context) {
		super(context, null);
		this.activity = activity;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		//标识上一个联系人的id
		String lastSort = "";
		// -1 means "no previous row", so the first row is always treated as a new contact.
		long lastContactId = -1;
		{
			if (!cursor.isFirst()) {
				// Steps back to read the previous row, then returns, leaving the cursor on the row
				// being bound.
				cursor.moveToPrevious();
				lastSort = ContactListActivity.sectionKey(cursor.getString(3));
				lastContactId = cursor.getLong(4);
				cursor.moveToNext();
			}
		}

		TextView tvAlpha = (TextView) view.findViewById(R.id.tvAlpha);
		{
			String sortLetter = ContactListActivity.sectionKey(cursor.getString(3));
			// A header appears only on the first row of each run of equal section keys.
			if (!sortLetter.equals(lastSort)) {
				tvAlpha.setText(sortLetter);
				tvAlpha.setVisibility(View.VISIBLE);
			} else {
				tvAlpha.setVisibility(View.GONE);
			}
		}

		// 初始化联系人
		final String phoneNumber = cursor.getString(2);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		// Repeated rows of one contact keep the photo's space (INVISIBLE) but remove the name
		// (GONE), so their numbers line up under the first row.
		if (lastContactId != cursor.getLong(4)) {
			ContactInfo contactInfo = this.activity.contactLookup.lookup(phoneNumber);
			if (contactInfo != ContactInfo.EMPTY) {
				imgPhoto.setImageBitmap(contactInfo.photo);
			} else {
				imgPhoto.setImageResource(R.drawable.photo_default);
			}
			imgPhoto.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.VISIBLE);
		} else {
			imgPhoto.setVisibility(View.INVISIBLE);
			tvName.setVisibility(View.GONE);
		}

		boolean isSecondary = false;
		String name = cursor.getString(1);
		tvName.setTextColor(Color.BLACK);
		// secondary contacts carry a leading "*" (see ContactListActivity.markSecondary)
		if (name.startsWith("*")) {
			isSecondary = true;
			name = AppHelper.stripWildcard(name);
			tvName.setTextColor(Color.BLACK);
		}
		TextView tv = (TextView) view.findViewById(R.id.tvName);
		tv.setText(name);

		// The prefix is stripped from the raw number first and the result is then normalized. The
		// final value is both displayed and tagged for dialing.
		final String normalizedNumber = AppHelper.
				normalizeNumber(AppHelper.stripPrefix118333(phoneNumber));
		tv = (TextView) view.findViewById(R.id.tvNumber);
		tv.setText(normalizedNumber);

		final View contactMenu = view.findViewById(R.id.itemLayout);
		contactMenu.setTag(R.id.btnDial0, normalizedNumber);
		contactMenu.setOnClickListener(new ContactListMenuClickListener(this));
		// Id and name tags and the long-click actions are attached only when checkLoginForEdit
		// returns true.
		if (ContactListActivity.checkLoginForEdit(this.activity)) {
			contactMenu
					.setTag(
							R.id.btnDial1,
							Long.valueOf(cursor
									.getLong(4)));
			contactMenu.setTag(R.id.btnDial2, name);
			// A secondary contact gets the delete listener; any other contact gets the modify
			// listener.
			if (isSecondary) {
				contactMenu
						.setOnLongClickListener(new ContactDeleteLongClickListener(this));
			} else {
				contactMenu
						.setOnLongClickListener(new ContactModifyLongClickListener(this));
			}
		}
	}

	/**
	 * The section index is used as a character code. For example, 66 shows "B" in the overlay and
	 * returns the stored position, or -1 if there is none.
	 */
	public final int getPositionForSection(int sectionIndex) {
		String text = String.valueOf((char) sectionIndex);
		ContactListActivity.showOverlay(this.activity, text);
		return activity.sectionPositions.get(sectionIndex, -1);
	}

	public final int getSectionForPosition(int position) {
		return 0;
	}

	public final Object[] getSections() {
		return null;
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.contact_list_item,
				parent, false);
	}
}
