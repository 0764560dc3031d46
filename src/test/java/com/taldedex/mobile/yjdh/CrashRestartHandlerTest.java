package com.taldedex.mobile.yjdh;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class CrashRestartHandlerTest {

    /** Allows everything but the process exit, so the test ends where the app would. */
    private static final class RefuseExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit");
        }
    }

    @Test
    public void mainThreadCrashUploadsTheReportAndRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        RefuseExit refuseExit = new RefuseExit();
        // Robolectric instruments this class: its calls are linked before the manager is active,
        // or linking them would ask the manager again, endlessly.
        refuseExit.checkPermission(null);
        refuseExit.checkPermission(null, null);
        System.setSecurityManager(refuseExit);
        try {
            // What the runtime does with an exception that leaves the main thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
            fail("the process did not exit");
        } catch (SecurityException exit) {
            // System.exit was reached.
        } finally {
            System.setSecurityManager(null);
        }
        List<byte[]> uploads = ServiceStub.get().uploads();
        assertEquals(1, uploads.size());
        assertTrue(new String(uploads.get(0), UTF_8).contains("STACKTRACE=java.lang.IllegalStateException\\: boom"));
        assertEquals(0, app.getFilesDir().list((dir, name) -> name.endsWith(".cr")).length);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
