/*
 * Follows a new user from the dial tab through LoginActivity and VisitorRegActivity to
 * MainActivity. Each next screen is built from the intent the previous one launched. The stub
 * holds the user and hands out the verification code. Each confirming dialog is answered with the
 * positive button, queued just before the click that shows it. Finally, a fresh YjdhApplication on
 * the same base context must restore the user, but only while the subscriber id is unchanged.
 */
package com.taldedex.mobile.yjdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.config.VisitorRegActivity;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(DeviceRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next started-activity intent and asserts its component, so the chain of screens is
     * checked in order.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The application as the next start of the process creates it. */
    private User userAtNextStart() {
        YjdhApplication next = new YjdhApplication();
        // attachBaseContext is protected on ContextWrapper, so it is called by reflection, before
        // onCreate as the framework does.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        return next.getUser();
    }

    private void setSim(String subscriberId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
    }

    @Test
    public void newUserIsSentToVerificationAndRememberedAtNextStart() {
        setSim("460030000000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Typing a digit and then pressing the dial tab, with no user signed in, is what leads to
        // LoginActivity here.
        main.getCurrentActivity().findViewById(R.id.btnDial1).performClick();
        main.findViewById(R.id.rbDial).performClick();
        TestDevice.settle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        login.findViewById(R.id.btnReg).performClick();
        VisitorRegActivity reg = Robolectric.buildActivity(VisitorRegActivity.class, next(VisitorRegActivity.class))
                .setup().get();

        ServiceStub.get().setUser("13300000001", 1, "17000000001", 1);
        ((EditText) reg.findViewById(R.id.edtUserNo)).setText("13300000001");
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        reg.findViewById(R.id.btnCheckCode).performClick();
        ((EditText) reg.findViewById(R.id.edtCheckCode)).setText(ServiceStub.get().verifyCode("13300000001"));
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        reg.findViewById(R.id.btnReg).performClick();
        assertEquals("您已经是注册用户，欢迎使用。", TestDevice.lastMessage());
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(reg.isFinishing());

        User saved = userAtNextStart();
        assertEquals("13300000001", saved.getPrimaryNumber());
        assertEquals("17000000001", saved.getSecondaryNumber());
        assertEquals(1, saved.getStatus());
        // With a different subscriber id, no saved user is restored, so the stored sign-in is tied
        // to the SIM.
        setSim("460030000000002");
        assertNull(userAtNextStart());
    }
}
