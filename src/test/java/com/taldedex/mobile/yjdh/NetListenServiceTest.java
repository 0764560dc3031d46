/*
 * Checks how NetListenService reacts to connectivity broadcasts under Robolectric. Creating the
 * service registers exactly one receiver for CONNECTIVITY_ACTION. A broadcast while no network is
 * active leaves the service running. A broadcast after the network is restored reloads the
 * signed-in user from the service stub and makes the service stop itself, and destroying the
 * service removes the receiver again.
 */
package com.taldedex.mobile.yjdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(DeviceRunner.class)
public class NetListenServiceTest {

    @Test
    public void connectivityChangeLogsTheSavedUserInAgainAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The device is signed in with status 4 while the stub below reports status 1, so a status
        // of 1 at the end can only have come from the service.
        User user = TestDevice.signIn("13300000001", 4, "17000000001", 0);
        ServiceStub.get().setUser("13300000001", 1, "17000000001", 0);
        ServiceController<NetListenService> service = Robolectric.buildService(NetListenService.class).create();
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is kept so it can be put back after the offline step.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        TestDevice.settle();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(change);
        TestDevice.settle();
        assertEquals(1, user.getStatus());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(change).size());
    }
}
