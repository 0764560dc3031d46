/*
 * Tests NewSmsActivity's send button, from the recipient chips through the service switch and
 * sign-in state to what lands in the sms provider. open builds the activity from an intent and
 * settles; send sets the text and clicks send. slipToPrimary taps the switch at its right edge,
 * and sent lists the addresses of every queued message in _id order. Because sent reads the whole
 * queue, addresses from earlier sends in the same test stay in its result.
 */
package com.taldedex.mobile.yjdh.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.widget.ContactsEditText;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class NewSmsActivityTest {

    /** The number passed in, a looked-up contact and a matched number become chips; each gets the text by the secondary number. */
    @Test
    public void sendsBySecondaryNumberToEachRecipient() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        TestDevice.signIn("13300000009", 1, "11833313300000009", 1);
        NewSmsActivity activity = open(new Intent().putExtra("number", "13300000003"));
        ContactsEditText to = (ContactsEditText) activity.findViewById(R.id.edtNumber);
        // Appending "Al" looks contacts up by name; the first lookup row shows Alice and her
        // number in parentheses.
        to.append("Al");
        TestDevice.settle();
        ListView lookup = (ListView) activity.findViewById(R.id.lvContact);
        assertEquals("Alice | (13300000001)", TestDevice.texts(lookup.getChildAt(0)));
        lookup.performItemClick(lookup.getChildAt(0), 0, 0);
        // Appending the first ten digits matches numbers, and the second match row is Bob's.
        to.append("1330000000");
        TestDevice.settle();
        ListView numbers = (ListView) activity.findViewById(R.id.lvNumber);
        assertEquals("Bob | 13300000002", TestDevice.texts(numbers.getChildAt(1)));
        numbers.getChildAt(1).performClick();
        // Chips come out in the order added: the number passed in, the looked-up contact, then the
        // matched number.
        assertEquals("13300000003,13300000001,13300000002", to.getChoosedNumber());

        send(activity, "你好");
        // By the secondary number each address gets 118333 put in front, e.g. 13300000003 becomes
        // 11833313300000003, one queued row per recipient.
        assertEquals("11833313300000003 11833313300000001 11833313300000002 ", sent());
        assertEquals("你好", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(activity.isFinishing());
    }

    /** By the primary number an active user confirms first; a recommendation (type 3) is not asked about. */
    @Test
    public void asksBeforeSendingByPrimaryNumber() {
        TestDevice.signIn("13300000009", 1, "11833313300000009", 1);
        NewSmsActivity activity = open(new Intent().putExtra("number", "13300000003"));
        slipToPrimary(activity);
        // The negative answer is set before sending: nothing is queued and the screen stays open;
        // the positive answer then queues the bare number.
        TestDevice.answerNext(DialogInterface.BUTTON_NEGATIVE);
        send(activity, "你好");
        assertEquals("确定使用主号发送？", TestDevice.lastMessage());
        assertEquals("", sent());
        assertFalse(activity.isFinishing());
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        send(activity, "你好");
        assertEquals("13300000003 ", sent());

        // The earlier 13300000003 is still in the queue, so this second send shows up as the added
        // 13300000001.
        activity = open(new Intent().putExtra("content", "推荐").putExtra("type", 3));
        ((ContactsEditText) activity.findViewById(R.id.edtNumber)).append("13300000001");
        slipToPrimary(activity);
        TestDevice.answerNext(DialogInterface.BUTTON_NEGATIVE); // would keep a wrongly asked question from hanging
        // The button is clicked directly rather than through send, so the text passed in the
        // intent is not overwritten.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("13300000003 13300000001 ", sent());
        assertEquals("推荐", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    /** No recipient, no text, or by the secondary number without a verified user: nothing goes out. */
    @Test
    public void sendsNothingWithoutRecipientTextOrUser() {
        NewSmsActivity activity = open(new Intent());
        // The positive answer dismisses the empty-recipient message; a second one does the same
        // for the empty-text message.
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        send(activity, "你好");
        assertEquals("收信人不能为空", TestDevice.lastMessage());
        ((ContactsEditText) activity.findViewById(R.id.edtNumber)).append("13300000001");
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        send(activity, "");
        assertEquals("短信内容不能为空", TestDevice.lastMessage());
        // With a recipient and text but nobody signed in, LoginActivity starts and nothing is
        // queued.
        send(activity, "你好");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", sent());
    }

    /** The phone's sent reports take each message out of 发送中...: a sent one shows its time, a failed one 发送失败. */
    @Test
    public void sentReportsMarkEachMessageSentOrFailed() throws Exception {
        TestDevice.signIn("13300000009", 1, "11833313300000009", 1);
        PendingIntent[] reports = new PendingIntent[2];
        for (int i = 0; i < reports.length; i++) {
            // Each send uses its own activity; its sent PendingIntent is kept so the report can be
            // fired later.
            send(open(new Intent().putExtra("number", "13300000001")), "第" + i + "条");
            reports[i] = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
            // The clock moves a second between the two sends, so the two messages get different
            // dates.
            SystemClock.sleep(1000);
        }
        // RESULT_OK marks the first message as sent with its time; the generic failure marks the
        // second as failed.
        reports[0].send(Activity.RESULT_OK);
        reports[1].send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        // Both messages went to 13300000001, and the first sms row's thread_id is used to open
        // that thread.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "thread_id" }, null, null, null);
        cursor.moveToFirst();
        Intent thread = new Intent().putExtra("threadId", cursor.getString(0)).putExtra("number", "13300000001");
        cursor.close();
        SmsDetailActivity detail = Robolectric.buildActivity(SmsDetailActivity.class, thread).setup().get();
        TestDevice.settle();
        ListView list = (ListView) detail.findViewById(R.id.lvSms);
        // A sent message shows 今天 and an hh:mm:ss time.
        assertTrue(TestDevice.texts(list.getChildAt(0)).matches("第0条 \\| 今天 \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("第1条 | 发送失败", TestDevice.texts(list.getChildAt(1)));
    }

    private static NewSmsActivity open(Intent intent) {
        NewSmsActivity activity = Robolectric.buildActivity(NewSmsActivity.class, intent).setup().get();
        TestDevice.settle();
        return activity;
    }

    private static void send(NewSmsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtContent)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    private static void slipToPrimary(NewSmsActivity activity) {
        View slip = activity.findViewById(R.id.slipbtnService);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            slip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, slip.getWidth() - 1, 1, 0));
        }
    }

    /** The addresses of the messages sent so far. */
    private static String sent() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://sms/queued"), new String[] { "address" }, null, null, "_id");
        String addresses = "";
        while (cursor.moveToNext()) {
            addresses += cursor.getString(0) + " ";
        }
        cursor.close();
        return addresses;
    }

}
