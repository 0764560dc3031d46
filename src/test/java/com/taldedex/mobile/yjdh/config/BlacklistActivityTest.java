/*
 * Drives BlacklistActivity from the settings screen against the service stub. It seeds one blocked
 * number on the stub account and opens the screen through ConfigActivity's row. It then adds a
 * number through the dialog and deletes one with a long press, checking after each step both the
 * account's list and the adapter's row count. An empty entry must be refused with a message.
 */
package com.taldedex.mobile.yjdh.config;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceRunner.class)
public class BlacklistActivityTest {

    @Test
    public void listsAddsAndDeletesOnTheService() {
        TestDevice.signIn("13300000000", 1, "17000000001", 1);
        // The account's own list is held, so later assertions see what the screen wrote to the
        // service.
        List<String> blacklist = ServiceStub.get().account("13300000000").blacklist;
        blacklist.add("13900000000");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.itemBlacklist).performClick();
        BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        TestDevice.settle();
        ListView list = (ListView) activity.findViewById(R.id.lvBlacklist);
        assertEquals(1, list.getAdapter().getCount());

        add(activity, "");
        // The positive answer dismisses the refusal message, which appears once the dialog's
        // listener runs on the next idle.
        TestDevice.answerNext(BUTTON_POSITIVE);
        TestDevice.settle();
        assertEquals("黑名单号码不能为空", TestDevice.lastMessage());
        add(activity, "13800000000");
        TestDevice.settle();
        assertEquals(Arrays.asList("13900000000", "13800000000"), blacklist);
        assertEquals(2, list.getAdapter().getCount());

        // Queued before the long press so the delete confirmation is accepted; row 0 holds the
        // seeded number, leaving only the added one.
        TestDevice.answerNext(BUTTON_POSITIVE);
        list.getAdapter().getView(0, null, list).performLongClick();
        assertEquals(Arrays.asList("13800000000"), blacklist);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Opens the add dialog, types the number and confirms; the dialog's listener runs on the next idle. */
    private static void add(BlacklistActivity activity, String number) {
        activity.findViewById(R.id.btnAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtBlackNo)).setText(number);
        dialog.getButton(BUTTON_POSITIVE).performClick();
    }
}
