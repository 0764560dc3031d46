/*
 * Toggles a contact row's checkbox on click and copies the new state into the activity's
 * selected-contacts list and its map keyed by number.
 */
package com.taldedex.mobile.yjdh.sms;

import android.view.View;
import android.widget.CheckBox;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.widget.ContactsEditText.SpanContact;

// 联系人列表项点击事件
final class ContactItemClickListener implements View.OnClickListener {

	final ContactSelectAdapter adapter;

	ContactItemClickListener(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		CheckBox chkContact = (CheckBox) view
				.findViewById(R.id.chkContact);
		chkContact.setChecked(!chkContact.isChecked());
		// The row's tags hold the number and the display name, which the adapter sets when it
		// binds the row.
		String contactNumber = (String) view.getTag(R.id.btnDial1);
		if (chkContact.isChecked()) {
			SpanContact spanContact = new SpanContact(
					(String) view.getTag(R.id.btnDial0),
					contactNumber);
			adapter.activity.selectedContacts
					.add(spanContact);
			adapter.activity.selectedContactMap.put(
					contactNumber, spanContact);
		} else {
			// Removing the number from the map returns the contact stored for it, and that same
			// object is then taken out of the list, so the two stay paired.
			adapter.activity.selectedContacts
					.remove(adapter.activity.selectedContactMap
							.remove(contactNumber));
		}
	}
}
