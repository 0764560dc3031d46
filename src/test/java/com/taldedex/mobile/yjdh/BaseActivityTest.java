/*
 * Uses BlacklistActivity to check when the list loads. With one blacklisted number on the stub,
 * the list stays empty after create and start and holds one row after the first resume. After a
 * second number is added and the screen is paused and resumed, it still holds one row, so later
 * resumes do not reload.
 */
package com.taldedex.mobile.yjdh;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.config.BlacklistActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(DeviceRunner.class)
public class BaseActivityTest {

    @Test
    public void firstStartLoadsOnceAfterTheFirstResume() {
        TestDevice.signIn("13300000001", 1, "17000000001", 1);
        ServiceStub.get().account("13300000001").blacklist.add("13300000009");
        ActivityController<BlacklistActivity> screen = Robolectric.buildActivity(BlacklistActivity.class)
                .create().start();
        ListView list = (ListView) screen.get().findViewById(R.id.lvBlacklist);
        TestDevice.settle();
        assertEquals(0, list.getCount());
        screen.resume();
        TestDevice.settle();
        assertEquals(1, list.getCount());

        ServiceStub.get().account("13300000001").blacklist.add("13300000008");
        screen.pause().resume();
        TestDevice.settle();
        assertEquals(1, list.getCount());
    }
}
