/*
 * Turns a name and number picked from a number list into a one-entry contact list and appends it
 * to the new-message activity's recipient field.
 */
package com.taldedex.mobile.yjdh.sms;

import com.taldedex.mobile.yjdh.widget.ContactsEditText.SpanContact;
import com.taldedex.mobile.yjdh.widget.NumberListView.OnNumberSelectedListener;

import java.util.ArrayList;

final class SmsNumberSelectListener implements OnNumberSelectedListener {
	final NewSmsActivity activity;

	SmsNumberSelectListener(NewSmsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onNumberSelected(String displayName, String number) {
		// appendChoosedContacts takes a list, so even a single selection is wrapped in a new
		// ArrayList.
		ArrayList<SpanContact> contacts = new ArrayList<SpanContact>();
		contacts.add(new SpanContact(displayName, number));
		activity.contactsEditText.appendChoosedContacts(contacts);
	}
}
