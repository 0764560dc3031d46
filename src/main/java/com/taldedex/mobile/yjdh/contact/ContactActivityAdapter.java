/*
 * Binds rows of a contacts cursor into list items for ContactActivity. It reads columns by index:
 * 1 is the name, 2 the number, 3 the sort key and 4 the contact id. A section header appears when
 * a row's sort letter differs from the previous row's, and the photo and name appear only when the
 * contact id changes. Each item's layout carries the normalized number, contact id and name as
 * view tags, which the click and long-click listeners read back. Fast-scroll positions come from
 * the activity's letterPositions map, which is rebuilt whenever the content changes.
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

final class ContactActivityAdapter extends CursorAdapter implements
		SectionIndexer {
	final ContactActivity activity;

	public ContactActivityAdapter(ContactActivity activity, Context context) {
		super(context, null);
		this.activity = activity;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		//标识上一个联系人的id
		String lastSort = "";
		// -1 stands for "no previous row", so the first row always counts as a new contact and
		// shows its header.
		long lastContactId = -1;
		{
			if (!cursor.isFirst()) {
				// Peeks at the previous row, then steps forward again so the cursor is left on the
				// row being bound, which the reads below rely on.
				cursor.moveToPrevious();
				lastSort = ContactActivity
						.sortLetter(cursor
								.getString(3));
				lastContactId = cursor.getLong(4);
				cursor.moveToNext();
			}
		}

		TextView tvAlpha = (TextView) view.findViewById(R.id.tvAlpha);
		{
			String sortLetter = ContactActivity
					.sortLetter(cursor
							.getString(3));
			// The header shows only on the first row of each run of equal letters and is hidden on
			// the rest of that run.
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
		// A contact with several numbers gives adjacent rows with the same id. Later rows hide the
		// photo as INVISIBLE so the numbers stay aligned, and they drop the name entirely with
		// GONE.
		if (lastContactId != cursor.getLong(4)) {
			ContactInfo contactInfo = activity.contactLookup.lookup(phoneNumber);
			// This is an identity check against the EMPTY sentinel, which falls back to the
			// default photo.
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
		// A trailing "*" marks a secondary contact here. It is stripped before the name is
		// displayed or stored as a tag.
		if (name.endsWith("*")) {
			isSecondary = true;
			name = AppHelper.stripWildcard(name);
			tvName.setTextColor(Color.BLACK);
		}
		TextView tv = (TextView) view.findViewById(R.id.tvName);
		tv.setText(name);

		final String normalizedNumber = AppHelper.stripPrefix118333(AppHelper.
				normalizeNumber(phoneNumber));
		tv = (TextView) view.findViewById(R.id.tvNumber);
		tv.setText(normalizedNumber);

		final View contactMenu = view.findViewById(R.id.itemLayout);
		contactMenu.setTag(R.id.btnDial0, normalizedNumber);
		contactMenu.setOnClickListener(new ContactMenuClickListener(this));
		// The id and name tags and the long-click menu are attached only when requireLogin(false)
		// returns true.
		if (activity.requireLogin(false)) {
			contactMenu
					.setTag(
							R.id.btnDial1,
							Long.valueOf(cursor
									.getLong(4)));
			contactMenu.setTag(R.id.btnDial2, name);
			if (isSecondary) {
				contactMenu
						.setOnLongClickListener(new RemoveSecondaryLongClickListener(this));
			} else {
				contactMenu
						.setOnLongClickListener(new SetSecondaryLongClickListener(this));
			}
		}
	}

	/**
	 * The section index is treated as a character code. It is echoed in the overlay and looked up
	 * in letterPositions, giving -1 when no row starts with that character.
	 */
	public final int getPositionForSection(int sectionIndex) {
		String text = String.valueOf((char) sectionIndex);
		activity.showOverlay(text);
		return activity.letterPositions.get(sectionIndex, -1);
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

	/**
	 * Rebuilds the letter index from the current cursor so fast-scroll positions match the
	 * refreshed rows.
	 */
	protected final void onContentChanged() {
		super.onContentChanged();
		Cursor cursor = getCursor();
		activity.buildLetterIndex(cursor);
	}
}
