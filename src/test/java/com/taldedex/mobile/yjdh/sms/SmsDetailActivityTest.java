package com.taldedex.mobile.yjdh.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class SmsDetailActivityTest {

    /** A primary thread: received on the left, sent on the right; messages that land later show up. */
    @Test
    public void showsTheThreadAndFollowsItsChanges() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        // The thread id is taken from the seeded messages of 13300000001, so the screen opens the
        // thread that already holds them.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "thread_id" }, "address='13300000001'", null, null);
        cursor.moveToFirst();
        String thread = cursor.getString(0);
        cursor.close();
        ListView list = open(thread, "13300000001");
        // The seeded messages are a few hours old: today, or yesterday soon after midnight.
        assertTrue(TestDevice.texts(list.getChildAt(0)).matches("你好 \\| (今天|\\d\\d-\\d\\d) \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(TestDevice.texts(list.getChildAt(1)).matches("好的 \\| (今天|\\d\\d-\\d\\d) \\d\\d:\\d\\d:\\d\\d"));
        // The first row's body starts further left than the second row's, matching received on the
        // left and sent on the right.
        assertTrue(list.getChildAt(0).findViewById(R.id.tvBody).getLeft()
                < list.getChildAt(1).findViewById(R.id.tvBody).getLeft());
        assertEquals(R.drawable.primary, icon(list.getChildAt(0)));

        // Rows inserted after the screen opened appear after settling: a queued one shows 发送中...
        // and a failed one shows 发送失败.
        insert("sms/queued", thread, "13300000001", "发出", System.currentTimeMillis());
        insert("sms/failed", thread, "13300000001", "未发出", System.currentTimeMillis());
        TestDevice.settle();
        assertEquals("发出 | 发送中...", TestDevice.texts(list.getChildAt(2)));
        assertEquals("未发出 | 发送失败", TestDevice.texts(list.getChildAt(3)));
    }

    /** A message sent by the secondary number to two people is stored once per recipient and shown once. */
    @Test
    public void showsAGroupMessageOnceWithItsDay() {
        // earlier is three days back: 3 × 24 × 3600000 = 259200000 ms.
        long today = System.currentTimeMillis(), earlier = today - 3 * 24 * 3600000L;
        // Each text is stored once per prefixed recipient, giving four rows under thread 9.
        for (String number : new String[] { "11833313300000001", "11833313300000003" }) {
            insert("sms/sent", "9", number, "以前", earlier);
            insert("sms/sent", "9", number, "今日", today);
        }
        ListView list = open("9", "13300000001,13300000003");
        // Four stored rows are shown as two, one per text.
        assertEquals(2, list.getCount());
        // Digits are masked to 0 so only the layout is compared: an older message shows a
        // month-day date, today's shows 今天.
        assertEquals("以前 | 00-00 00:00:00", TestDevice.texts(list.getChildAt(0)).replaceAll("\\d", "0"));
        assertEquals("今日 | 今天 00:00:00", TestDevice.texts(list.getChildAt(1)).replaceAll("\\d", "0"));
        assertEquals(R.drawable.secondary, icon(list.getChildAt(1)));
        // The list's item for a position is the message shown there.
        assertEquals("今日", ((Cursor) list.getItemAtPosition(1)).getString(3));
    }

    private static ListView open(String thread, String number) {
        SmsDetailActivity activity = Robolectric.buildActivity(SmsDetailActivity.class,
                new Intent().putExtra("threadId", thread).putExtra("number", number)).setup().get();
        TestDevice.settle();
        return (ListView) activity.findViewById(R.id.lvSms);
    }

    private static void insert(String box, String thread, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://" + box), values);
    }

    /**
     * getCreatedFromResId returns the resource id the drawable was loaded from, so rows can be
     * compared against R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgServiceType)).getDrawable()).getCreatedFromResId();
    }

}
