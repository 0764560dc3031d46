/*
 * Calls MobileServiceClient directly against ServiceStub. Each operation returns a Response whose
 * result code is 0 on success, with any records parsed into model objects such as UserStatus or
 * CalloutPeriod. One registered user's operations run in sequence, so each setter's effect is read
 * back by the matching query. A cancel queued on the main looper makes a pending call come back as
 * cancelled.
 */
package com.taldedex.mobile.yjdh.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.model.BlackNo;
import com.taldedex.mobile.yjdh.model.CalloutPeriod;
import com.taldedex.mobile.yjdh.model.RecommendSoft;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.Status;
import com.taldedex.mobile.yjdh.model.UserStatus;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class MobileServiceClientTest {

    private static final String NO = "13300000001";

    private static int code(Response response) {
        // The result code of the response; 0 means success in every check here.
        return response.getResult().getResultCode();
    }

    private static Object first(Response response) {
        // Asserts success before taking the first parsed record. An empty record list makes get(0)
        // throw IndexOutOfBoundsException.
        assertEquals(0, code(response));
        return response.getData().getResultXml().get(0);
    }

    @Test
    public void aRegisteredUsersOperationsComeBackParsed() throws Exception {
        TestDevice.signIn(NO, 1, "17000000001", 1);
        MobileServiceClient client = new MobileServiceClient();
        UserStatus login = (UserStatus) first(client.login(NO));
        assertEquals(1, login.status);
        assertEquals("17000000001", login.virtualPhone);

        // Each setter is checked through its query: setting the flag to 1 makes the query return
        // status 1.
        assertEquals(0, code(client.setCallIn(NO, 1)));
        assertEquals(1, ((Status) first(client.queryCallIn(NO))).status);
        assertEquals(0, code(client.setCallWeek(NO, 1)));
        assertEquals(1, ((Status) first(client.queryCallWeek(NO))).status);
        assertEquals(0, code(client.addCallTime(NO, 1, "0800", "1200")));
        CalloutPeriod period = (CalloutPeriod) first(client.queryCallTime(NO));
        assertEquals(1, period.type);
        assertEquals("0800-1200", period.startTime + "-" + period.endTime);
        // Once a period exists, the user's status reports periodFlag 1.
        assertEquals(1, ((UserStatus) first(client.queryStatus(NO))).periodFlag);
        // Deletion uses the periodId the query returned. Afterwards the query succeeds with an
        // empty list.
        assertEquals(0, code(client.delCallTime(NO, period.periodId)));
        assertTrue(client.queryCallTime(NO).getData().getResultXml().isEmpty());

        assertEquals(0, code(client.addBlackPhone(NO, "13300000009")));
        assertEquals("13300000009", ((BlackNo) first(client.queryBlackPhone(NO))).blackNo);
        assertEquals(0, code(client.delBlackPhone(NO, "13300000009")));
        assertEquals(0, code(client.setPassword(NO, "123456", "654321")));
        assertEquals(0, code(client.shareService(NO, "13300000002")));
        assertEquals(0, code(client.feedback(NO, "很好用")));
        assertEquals("[很好用]", ServiceStub.get().feedback().toString());
        assertEquals("通讯录备份", ((RecommendSoft) first(client.queryRecommendSoft(NO))).softName);

        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash.txt");
        // The upload sends the file's bytes, which the stub keeps in arrival order, so the first
        // upload is at index 0.
        Files.write(report.toPath(), "report".getBytes());
        client.uploadFile(report.getPath());
        assertArrayEquals("report".getBytes(), ServiceStub.get().uploads().get(0));

        assertEquals(0, code(client.quitVirtualNo(NO, "654321", "")));
        // After quitting, applying again returns the virtual number the stub now holds for the
        // account.
        Response apply = client.applyVirtualNo(NO);
        assertEquals(0, code(apply));
        assertEquals(ServiceStub.get().account(NO).secondaryNumber, apply.getResult().getVirtualno());
    }

    @Test
    public void aCancelledCallReadsAsCancelled() {
        final MobileServiceClient client = new MobileServiceClient();
        // The cancel is queued rather than called first, so it can run only once the main looper
        // is processed after sendSms has started. The response must then read -999 with the cancel
        // description.
        new Handler(Looper.getMainLooper()).post(client::cancel);
        Response response = client.sendSms(NO);
        assertEquals(-999, code(response));
        assertEquals("操作取消。", response.getResult().getResultDesc());
    }
}
