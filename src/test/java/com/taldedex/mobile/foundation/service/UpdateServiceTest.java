/*
 * Drives UpdateService under Robolectric against the service stub. download builds the start
 * intent from a URL, a file name and an app name, starts the service once, and settles until
 * notification id 0 appears. The tests then check that notification's ticker text and whether
 * file.apk exists in the public downloads folder. The cancel test holds the stub's downloads on a
 * latch, so the download is still running when the notification's content intent is sent.
 */
package com.taldedex.mobile.foundation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.io.File;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class UpdateServiceTest {

    private final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "file.apk");

    /** Starts the download the way the detail page's link does, until its first notification. */
    private static UpdateService download(String path) {
        // Resolving an absolute path against the base address keeps its scheme, host and port but
        // replaces its whole path.
        String url = URI.create(ServiceStub.get().baseAddress()).resolve(path).toString();
        Intent intent = new Intent().putExtra("remoteUrl", url).putExtra("fileName", "file.apk").putExtra("appName", "file");
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        // Waits at most twenty settles for the first notification. If none appears, the loop still
        // ends, and callers see null from notification().
        for (int i = 0; i < 20 && notification() == null; i++) {
            TestDevice.settle();
        }
        return service;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void badAddressEndsAsFailed() {
        download("/soft/9/file.apk");
        assertEquals("file客户端下载异常", notification().tickerText);
        assertFalse(file.exists());
    }

    /** The system would restart a sticky service with no intent, so no address to download from. */
    @Test
    public void killedDownloadIsNotRestarted() {
        Intent intent = new Intent().putExtra("remoteUrl", "http://127.0.0.1:1/file.apk").putExtra("fileName", "file.apk");
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        // Calls onStartCommand directly, with the same intent, only to read the mode it returns.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        for (int i = 0; i < 20 && notification() == null; i++) {
            TestDevice.settle();
        }
    }

    @Test
    public void tappingTheNotificationWhileRunningCancels() throws Exception {
        CountDownLatch held = ServiceStub.get().holdDownloads();
        UpdateService service = download("/soft/0/file.apk");
        assertEquals("file客户端加入后台下载", notification().tickerText);
        notification().contentIntent.send();
        for (int i = 0; i < 20 && file.exists(); i++) {
            TestDevice.settle();
        }
        // The latch is released only after the cancel, so the held download cannot finish and
        // write the file first.
        held.countDown();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(file.exists());
    }
}
