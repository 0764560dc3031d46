package com.taldedex.mobile.yjdh.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.widget.ContactsEditText;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class ContactSelectActivityTest {

    /** From a new message: contacts under their letters, two checked (one more checked and unchecked), back as chips. */
    @Test
    public void handsCheckedContactsBackAsChips() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        NewSmsActivity sms = Robolectric.buildActivity(NewSmsActivity.class,
                new Intent().putExtra("number", "13300000009")).setup().get();
        sms.findViewById(R.id.btnAddContact).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        ContactSelectActivity select = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        TestDevice.settle();
        ListView list = (ListView) select.findViewById(R.id.lvContact);
        assertEquals("A | Alice | 13300000001 |  | B | Bob | 13300000002 |  | # | 张三 | 13300000003 | ",
                TestDevice.texts(list));
        for (int row : new int[] { 0, 1, 2, 1 }) {
            list.getChildAt(row).findViewById(R.id.itemLayout).performClick();
        }

        View bar = select.findViewById(R.id.sideBar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 27, 0));
        assertEquals("B", TestDevice.texts(select.findViewById(R.id.tvOverlay)));

        select.findViewById(R.id.btnConfirm).performClick();
        shadowOf(sms).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("13300000009,13300000001,13300000003",
                ((ContactsEditText) sms.findViewById(R.id.edtNumber)).getChoosedNumber());
    }

}
