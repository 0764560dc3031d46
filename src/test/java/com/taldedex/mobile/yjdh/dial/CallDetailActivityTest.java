/*
 * Tests the call detail screen against call log, contact and message data seeded before each test.
 * Opened from the dial tab's first row, it shows the name with a call count and the history with
 * type icons, and it starts primary and secondary dials and the message thread. An unknown number
 * opens a new message, and adding it as a contact needs a signed-in user. Blacklisting also needs
 * sign-in and goes to ServiceStub. Deleting removes only the shown records after confirmation.
 * open() shapes the intent the way the dial tab's detail button does, and next() pops started
 * activities from the application.
 */
package com.taldedex.mobile.yjdh.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;
import com.taldedex.stubs.service.ServiceStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class CallDetailActivityTest {

    @Before
    public void seed() {
        // Seeds before every test, so each test starts from the same call log and contacts.
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
    }

    /** The detail of a call as the dial tab's detail button opens it. */
    private static CallDetailActivity open(String number, int serviceType, boolean moveHead) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallDetailActivity.class)
                .putExtra("number", number).putExtra("serviceType", serviceType)
                .putExtra("moveHead", moveHead).putExtra("showType", 1);
        CallDetailActivity detail = Robolectric.buildActivity(CallDetailActivity.class, intent).setup().get();
        TestDevice.settle();
        return detail;
    }

    private static Intent next() {
        // Reads the application's queue, so starts from any activity or context are seen in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String name(CallDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tvName)).getText().toString();
    }

    private static List<String> calls() {
        List<String> numbers = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://call_log/calls"), new String[] { "number" }, null, null, "_id");
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }

    @Test
    public void detailFromTheDialTabShowsHistoryAndDialsAndTexts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.settle();
        ListView calls = (ListView) main.getCurrentActivity().findViewById(R.id.lvCall);
        // The detail button on the first row only records an intent; the detail screen is built
        // from it on the next line.
        calls.getChildAt(0).findViewById(R.id.btnCallDetail).performClick();
        CallDetailActivity detail = Robolectric.buildActivity(CallDetailActivity.class, next()).setup().get();
        TestDevice.settle();

        // Alice's one secondary call, an incoming one.
        assertEquals("Alice(1)", name(detail));
        ListView history = (ListView) detail.findViewById(R.id.lvCall);
        assertEquals(1, history.getChildCount());
        ImageView type = (ImageView) history.getChildAt(0).findViewById(R.id.imgCallType);
        assertEquals(R.drawable.call_in, shadowOf(type.getDrawable()).getCreatedFromResId());
        ImageView service = (ImageView) history.getChildAt(0).findViewById(R.id.imgServiceType);
        assertEquals(R.drawable.secondary, shadowOf(service.getDrawable()).getCreatedFromResId());
        // A number that belongs to a contact keeps the add-contact button INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnAddContact).getVisibility());

        detail.findViewById(R.id.btnPrimaryDial).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL + " tel:13300000001", call.getAction() + " " + call.getData());
        detail.findViewById(R.id.btnSecondaryDial).performClick();
        // The secondary dial uses the same number form as the secondary entries in the seeded call
        // log.
        assertEquals("tel:11833313300000001", next().getData().toString());

        detail.findViewById(R.id.btnSms).performClick();
        Intent sms = next();
        assertEquals(SmsDetailActivity.class.getName(), sms.getComponent().getClassName());
        // Joins number and thread id so one assertion checks both extras.
        assertEquals("13300000001 1", sms.getStringExtra("number") + " " + sms.getStringExtra("threadId"));
    }

    @Test
    public void unknownNumberTextsANewMessageAndAddsAContactOnceRegistered() {
        CallDetailActivity detail = open("13900000009", 2, false);
        // An unknown number shows itself as the name, with a count of 0.
        assertEquals("13900000009(0)", name(detail));
        detail.findViewById(R.id.btnSms).performClick();
        assertEquals(NewSmsActivity.class.getName(), next().getComponent().getClassName());

        detail.findViewById(R.id.btnAddContact).performClick();
        // Signed out, adding a contact leads to login; after signing in, the same button opens the
        // insert screen with the phone number filled in.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        TestDevice.signIn("13311112222", 1, "13344445555", 1);
        detail.findViewById(R.id.btnAddContact).performClick();
        Intent insert = next();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("13900000009", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void blacklistGoesToTheServiceForRegisteredUsersOnly() {
        CallDetailActivity detail = open("13300000003", 2, false);
        detail.findViewById(R.id.btnBlacklist).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        TestDevice.signIn("13311112222", 1, "13344445555", 1);
        // Adding twice checks that a repeat shows the same success message, while the stub's
        // blacklist still holds the number once.
        for (int i = 0; i < 2; i++) {
            TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
            detail.findViewById(R.id.btnBlacklist).performClick();
            // The second time the service answers 1008, "already listed", which counts as success.
            assertEquals("黑名单添加成功", TestDevice.lastMessage());
        }
        assertEquals(Arrays.asList("13300000003"), ServiceStub.get().account("13311112222").blacklist);
    }

    @Test
    public void deleteRemovesOnlyTheShownRecordsAfterConfirming() {
        CallDetailActivity detail = open("13300000002", 1, true);
        assertEquals("Bob(1)", name(detail));
        // Declining leaves all six seeded records, and the screen is finishing even so.
        TestDevice.answerNext(DialogInterface.BUTTON_NEGATIVE);
        detail.findViewById(R.id.btnDelCallLog).performClick();
        assertEquals(6, calls().size());
        assertTrue(detail.isFinishing());

        detail = open("13300000002", 1, true);
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.btnDelCallLog).performClick();
        // Bob(1) showed one record, and confirming removes only that record. Five of six remain,
        // including another entry for Bob's number.
        assertEquals(Arrays.asList("13300000001", "11833313300000001", "13300000002", "13300000003",
                "11833313300000003"), calls());
    }
}
