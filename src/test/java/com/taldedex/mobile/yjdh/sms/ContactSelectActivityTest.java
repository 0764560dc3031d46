/*
 * Runs one end-to-end pass through the contact picker under Robolectric. NewSmsActivity is opened
 * for Bob's number, and its add-contact button starts ContactSelectActivity for a result. The
 * picker is built from that same intent, its rows are clicked, and its side bar is touched. The
 * picker's result code and intent only reach NewSmsActivity through the explicit receiveResult
 * call. After that, sending queues the message and the test counts the rows in the queued box.
 */
package com.taldedex.mobile.yjdh.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.widget.ContactsEditText;
import com.taldedex.mobile.yjdh.widget.ContactsEditText.SpanContact;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class ContactSelectActivityTest {

    /**
     * From a new message for a contact (Bob): contacts under their letters, Bob and Alice checked (one more
     * checked and unchecked), back as chips; Bob's chip is named as the picker names him, so he gets one message.
     */
    @Test
    public void handsCheckedContactsBackAsChips() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        TestDevice.signIn("13300000009", 1, "11833313300000009", 1);
        NewSmsActivity sms = Robolectric.buildActivity(NewSmsActivity.class,
                new Intent().putExtra("number", "13300000002")).setup().get();
        sms.findViewById(R.id.btnAddContact).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        ContactSelectActivity select = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        TestDevice.settle();
        ListView list = (ListView) select.findViewById(R.id.lvContact);
        // Each row reads as letter header, name, number and an empty text, with the letters A, B
        // and # heading the three contacts.
        assertEquals("A | Alice | 13300000001 |  | B | Bob | 13300000002 |  | # | 张三 | 13300000003 | ",
                TestDevice.texts(list));
        // Rows are clicked in the order Bob, Alice, 张三, 张三; the second click on 张三 unchecks him,
        // leaving Bob then Alice.
        for (int row : new int[] { 1, 0, 2, 2 }) {
            list.getChildAt(row).findViewById(R.id.itemLayout).performClick();
        }

        View bar = select.findViewById(R.id.sideBar);
        long now = SystemClock.uptimeMillis();
        // A touch at 2.5/27 of the side bar's height puts "B" in the overlay.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 27, 0));
        assertEquals("B", TestDevice.texts(select.findViewById(R.id.tvOverlay)));

        select.findViewById(R.id.btnConfirm).performClick();
        // The picker's result is handed to the message screen by hand; without this call no chips
        // would be added.
        shadowOf(sms).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ContactsEditText to = (ContactsEditText) sms.findViewById(R.id.edtNumber);
        // Numbers come back in the order they were checked, Bob first and Alice second.
        assertEquals("13300000002,13300000001", to.getChoosedNumber());
        assertEquals("Bob", ((SpanContact) to.getChoosedContacts().get(0)).displayName);
        ((EditText) sms.findViewById(R.id.edtContent)).setText("你好");
        sms.findViewById(R.id.btnSend).performClick();
        Cursor sent = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://sms/queued"), new String[] { "address" }, null, null, "_id");
        // Two queued rows, one each for Bob and Alice, so Bob, who was both passed in and picked,
        // gets only one message.
        assertEquals(2, sent.getCount());
        sent.close();
    }

}
