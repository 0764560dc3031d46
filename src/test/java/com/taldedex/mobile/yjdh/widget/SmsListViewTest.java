/*
 * Tests the messages tab of MainActivity on seeded providers. The tab lists the secondary number's
 * threads, and tapping the slipbtnSms switch at its right edge lists the primary ones. Each row
 * then opens SmsDetailActivity from a tap on the row, or CallDetailActivity from its detail
 * button. rowTexts masks dates so the rows compare as fixed strings.
 */
package com.taldedex.mobile.yjdh.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.dial.CallDetailActivity;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class SmsListViewTest {

    /** The messages tab lists the secondary number's threads, then after the slip the primary ones. */
    @Test
    public void listsEachNumbersThreadsAndOpensThem() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbSms).performClick();
        TestDevice.settle();
        ListView list = (ListView) main.findViewById(R.id.lvSms);
        // A row reads name, count, masked date, last body and the detail button's text.
        assertEquals("Alice | (1) | date | 副号去信 | 详情", rowTexts(list.getChildAt(0)));
        assertEquals("Bob | 1 | date | 副号来信 | 详情", rowTexts(list.getChildAt(1)));

        View slip = main.findViewById(R.id.slipbtnSms);
        long now = SystemClock.uptimeMillis();
        // Down and up at the right edge with the same time slide the switch to the primary side.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            slip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, slip.getWidth() - 1, 1, 0));
        }
        TestDevice.settle();
        assertEquals("张三 | 1 | date | 在吗 | 详情", rowTexts(list.getChildAt(0)));
        assertEquals("Alice | (2) | date | 好的 | 详情", rowTexts(list.getChildAt(1)));

        // The intent carries the row's number and the thread id the sms provider holds for that
        // address.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13300000001", detail.getStringExtra("number"));
        Cursor thread = main.getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "thread_id" }, "address='13300000001'", null, null);
        thread.moveToFirst();
        assertEquals(thread.getString(0), detail.getStringExtra("threadId"));
        thread.close();

        // The detail button opens CallDetailActivity for the same number with showType 2.
        list.getChildAt(1).findViewById(R.id.btnSmsDetail).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallDetailActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13300000001", call.getStringExtra("number"));
        assertEquals(2, call.getIntExtra("showType", 0));
    }

    /** A row's visible texts, dates given as "date". */
    private static String rowTexts(View row) {
        // Each two digits joined to two more by ':' or '-' become "date", e.g. "09:41" or "05-12"
        // each turn into "date".
        return TestDevice.texts(row).replaceAll("\\d\\d[:-]\\d\\d", "date");
    }
}
