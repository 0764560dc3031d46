/*
 * Checks where ServiceBaseActivity.requireLoginWithMode(true, mode) sends the user, with
 * VisitorRegActivity as the host screen. For each saved status and mode it records whether the
 * call passes and which screen it starts.
 */
package com.taldedex.mobile.yjdh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.config.VisitorRegActivity;
import com.taldedex.stubs.host.DeviceRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class ServiceBaseActivityTest {

    /** requireLoginWithMode(true, mode) for a user in the given status (-1: no user): result and screen opened. */
    private static String route(int status, String secondary, int mode) {
        // A status of -1 skips signing in, which gives the case with no user at all.
        if (status >= 0) {
            TestDevice.signIn("13300000001", status, secondary, 0);
        }
        ServiceBaseActivity activity = Robolectric.buildActivity(VisitorRegActivity.class).setup().get();
        boolean passed = activity.requireLoginWithMode(true, mode);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Results read as "passed screen", for example "true null" when the call passes without
        // starting anything.
        return passed + " " + (opened == null ? null : opened.getComponent().getShortClassName());
    }

    @Test
    public void loginRoutesByUserStatusAndMode() {
        // Status 4 fails in both modes and 1015 fails in mode 1, each sending the user to
        // UserRegActivity. Status 1 passes, and only mode 1 also opens RecommandVirtualnoActivity.
        assertEquals("false .yjdh.LoginActivity", route(-1, null, 1));
        assertEquals("false .yjdh.config.UserRegActivity", route(4, "17000000001", 1));
        assertEquals("false .yjdh.config.UserRegActivity", route(1015, null, 1));
        assertEquals("false .yjdh.config.UserRegActivity", route(4, "17000000001", 0));
        assertEquals("true .yjdh.config.RecommandVirtualnoActivity", route(1, "17000000001", 1));
        assertEquals("true null", route(1, "17000000001", 0));
    }
}
