/*
 * Exercises CallSetActivity, whose two check boxes write straight to the stub account and whose
 * periods are added through a date or time picker screen, listed, and removed by long press.
 * openPicker starts the picker for a period type and records the request in a field that confirm
 * then reads, so each confirm must follow its own openPicker. confirm delivers the picker's result
 * back by hand because the two activities are built separately.
 */
package com.taldedex.mobile.yjdh.config;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.widget.DatePeriodPicker;
import com.taldedex.mobile.yjdh.widget.TimePeriodPicker;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(DeviceRunner.class)
public class CallSetActivityTest {

    private static final String NO = "13300000000";
    /**
     * The last start-for-result request from the screen under test, set by openPicker and used by
     * confirm to route the picker's answer back.
     */
    private IntentForResult request;

    @Test
    public void switchesAndPeriodsGoToTheService() {
        TestDevice.signIn(NO, 1, "17000000001", 1);
        ServiceStub.Account account = ServiceStub.get().account(NO);
        // callIn = 1 makes the box start checked; each click below writes through at once, turning
        // callIn to 0 and callWeek to 1.
        account.callIn = 1;
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.itemCallSet).performClick();
        CallSetActivity activity = Robolectric.buildActivity(CallSetActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        TestDevice.settle();
        CheckBox callIn = (CheckBox) activity.findViewById(R.id.chkCallin);
        CheckBox weekend = (CheckBox) activity.findViewById(R.id.chkWeekend);
        assertTrue(callIn.isChecked());
        assertFalse(weekend.isChecked());
        callIn.performClick();
        weekend.performClick();
        assertEquals(0, account.callIn);
        assertEquals(1, account.callWeek);

        // A date period is confirmed with the picker's defaults, then a time period from 08 to 18;
        // the minutes are not fixed, so row 1 is matched by pattern.
        confirm(activity, openPicker(activity, 0));
        Activity picker = openPicker(activity, 1);
        ((TimePicker) picker.findViewById(R.id.pckStart)).setCurrentHour(8);
        ((TimePicker) picker.findViewById(R.id.pckEnd)).setCurrentHour(18);
        confirm(activity, picker);
        ListView list = (ListView) activity.findViewById(R.id.listPeriod);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString()
                .matches("08:\\d\\d 至 18:\\d\\d"));

        TestDevice.answerNext(BUTTON_POSITIVE);
        // Removing row 0, the date period, leaves one period on the account, of type 1, the same
        // value that opens the time picker.
        list.getAdapter().getView(0, null, list).performLongClick();
        assertEquals(1, account.periods.size());
        assertEquals(1, account.periods.get(0).type);
        assertEquals(1, list.getAdapter().getCount());
    }

    private Activity openPicker(CallSetActivity activity, int type) {
        // type is queued as the next dialog answer before the add button is pressed; 0 must lead
        // to DatePeriodPicker and 1 to TimePeriodPicker.
        TestDevice.answerNext(type);
        activity.findViewById(R.id.btnAddPeriod).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> picker = type == 0 ? DatePeriodPicker.class : TimePeriodPicker.class;
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(picker, request.intent).setup().get();
    }

    /** Confirms the picker and hands its answer back to the screen that asked. */
    private void confirm(CallSetActivity activity, Activity picker) {
        picker.findViewById(R.id.btnPositive).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }
}
