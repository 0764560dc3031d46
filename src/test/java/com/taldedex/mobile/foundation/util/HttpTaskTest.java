/*
 * Checks the results HttpTaskManager reports, each recorded as "type:code", with the last body
 * kept in data. await clears the record, then idles the main looper every 10 ms, up to 500 times,
 * until the latest report no longer starts with "0:". The expected results are 1 with 200 for
 * success and 2 with the HTTP status, or -1 when no connection is made. 3 with 999 follows
 * cancelAll, and 0:100 comes just before a finished download's result.
 */
package com.taldedex.mobile.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class HttpTaskTest {

    private final List<String> results = new ArrayList<>();
    private String data;
    private final HttpTaskManager http = new HttpTaskManager((taskId, type, code, body) -> {
        results.add(type + ":" + code);
        data = body;
    });
    /**
     * Swaps the stub's service path for the folder holding the sample files, keeping the scheme,
     * host and port.
     */
    private final String soft = ServiceStub.get().baseAddress().replace("/vpn/MobileServiceTest/", "/soft/0/");

    /** The result the task just started ends with (type 1, 2 or 3); its reports are left in results. */
    private String await() throws InterruptedException {
        results.clear();
        for (int i = 0; i < 500 && (results.isEmpty() || results.get(results.size() - 1).startsWith("0:")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no report arrives within about five seconds, the list is empty and get(-1) throws.
        return results.get(results.size() - 1);
    }

    @Test
    public void resultCodesAsTheirReadersExpect() throws Exception {
        http.get(soft + "detail.html");
        assertEquals("1:200", await());
        assertTrue(data.contains("通讯录备份"));
        http.get(soft + "none");
        assertEquals("2:404", await());
        http.get("http://127.0.0.1:1/");
        assertEquals("2:-1", await());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.apk");
        http.download(soft + "file.apk", file.getPath());
        assertEquals("1:200", await());
        assertEquals("0:100", results.get(results.size() - 2));
        assertEquals(8192, file.length());

        http.get(soft + "detail.html");
        http.cancelAll();
        assertEquals("3:999", await());
    }

    @Test
    public void requestsStartedTogetherHaveTheirOwnIds() {
        long first = http.get("http://127.0.0.1:1/");
        assertNotEquals(first, http.get("http://127.0.0.1:1/"));
    }
}
