/*
 * Checks that a DialNumber widget placed alone in a plain Activity calls its dial listener only
 * when it holds a number. The listener records getNumber at each call. The button is pressed with
 * real down and up touch events, first with "12345" and then with "", and only the first press may
 * be recorded.
 */
package com.taldedex.mobile.yjdh.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DeviceRunner.class)
public class DialNumberTest {

    /** A typed number is dialled by a tap on the button; with the number cleared a tap does nothing. */
    @Test
    public void tapDialsTheTypedNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The widget is built with no attributes and set as the content view, so its button is
        // laid out and can take touches.
        final DialNumber dial = new DialNumber(activity, null);
        activity.setContentView(dial);
        final List<String> dialled = new ArrayList<>();
        dial.setOnDialListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialled.add(dial.getNumber());
            }
        });
        for (String number : new String[] { "12345", "" }) {
            dial.setNumber(number);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                // Touch events go through the button's own handling rather than performClick, so
                // the widget decides whether a tap counts.
                dial.findViewById(R.id.btnDial).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
            }
            TestDevice.settle();
        }
        // "[12345]" alone shows the tap with an empty number did not reach the listener.
        assertEquals("[12345]", dialled.toString());
    }
}
