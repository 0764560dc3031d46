/*
 * Tests visitor registration. The code-request and register buttons check for missing input, a
 * wrong code shows the service's error, and a new user goes through RegResultActivity to
 * MainActivity with the user restored after the application is recreated. Already registered and
 * pre-registered numbers are routed straight to MainActivity. verify() walks from LoginActivity
 * through requesting a code to submitting the code ServiceStub issued, and it keeps the login
 * screen in a field for later checks. assertSms inspects the last text sent through SmsManager.
 */
package com.taldedex.mobile.yjdh.config;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(DeviceRunner.class)
public class VisitorRegActivityTest {

    /**
     * Set by each verify() call, so it always refers to the login screen of the latest
     * registration.
     */
    private LoginActivity login;

    @Test
    public void refusesMissingInputAndShowsTheServiceErrorForAWrongCode() {
        VisitorRegActivity activity = Robolectric.buildActivity(VisitorRegActivity.class).setup().get();
        // answer() clicks one button and returns the message it shows. Click order matters:
        // registering before any code request yields the "get a code first" message, and after a
        // request, an empty code field yields the "code cannot be empty" message.
        assertEquals("本机号码不能为空", answer(activity, R.id.btnCheckCode));
        assertEquals("验证前请先获取验证码", answer(activity, R.id.btnReg));
        ((EditText) activity.findViewById(R.id.edtUserNo)).setText("13300000000");
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btnCheckCode).performClick();
        assertEquals("验证码将以短信方式发送到指定号码终端，请注意查收!", TestDevice.lastMessage());
        assertEquals("验证码不能为空", answer(activity, R.id.btnReg));

        ((EditText) activity.findViewById(R.id.edtCheckCode)).setText("x");
        // "x" is not the code the stub issued, so the service's wrong-code error is shown.
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("验证码错误，请重新输入。", TestDevice.lastMessage());
    }

    @Test
    public void newUserVerifiesAndGetsANumberKeptOverARestart() {
        VisitorRegActivity activity = verify("13300000000");
        // A new registration sends one text; assertSms checks its destination and content.
        assertSms("D");
        RegResultActivity result = Robolectric.buildActivity(RegResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // getNextStartedActivity pops started intents in order, so the call above took
        // RegResultActivity and this one takes MainActivity.
        assertEquals(MainActivity.class.getName(), nextClass(activity));
        assertEquals("13300000000", text(result, R.id.tvPrimary));
        // The secondary number shown is the one the stub assigned to the account.
        assertEquals(ServiceStub.get().account("13300000000").secondaryNumber, text(result, R.id.tvSecondary));

        YjdhApplication app = YjdhApplication.getInstance();
        // Clearing the in-memory user before onCreate means the user read back must come from what
        // registration stored.
        app.setUser(null);
        app.onCreate();
        assertEquals("13300000000", app.getUser().getPrimaryNumber());
    }

    @Test
    public void routesRegisteredAndPreRegisteredUsers() {
        // Tells the stub this number is already registered. The pre-answer is for the welcome
        // dialog that appears instead of the result screen.
        ServiceStub.get().setUser("13300000001", 1, "17000000001", 1);
        TestDevice.answerNext(BUTTON_POSITIVE);
        VisitorRegActivity activity = verify("13300000001");
        assertEquals("您已经是注册用户，欢迎使用。", TestDevice.lastMessage());
        assertEquals(MainActivity.class.getName(), nextClass(activity));
        // A registered user's path also closes the login screen that started registration.
        assertTrue(login.isFinishing());

        // A number the stub knows with status 4 still gets the text, and the stored user keeps
        // that status.
        ServiceStub.get().setUser("13300000002", 4, "17000000002", 0);
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity = verify("13300000002");
        assertSms("D");
        assertEquals(MainActivity.class.getName(), nextClass(activity));
        assertEquals(4, YjdhApplication.getInstance().getUser().getStatus());
    }

    /** From the login screen, asks a code for the number and submits it. */
    private VisitorRegActivity verify(String number) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnReg).performClick();
        VisitorRegActivity activity = Robolectric.buildActivity(VisitorRegActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserNo)).setText(number);
        // Answers the dialog raised by requesting a code.
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(R.id.btnCheckCode).performClick();
        ((EditText) activity.findViewById(R.id.edtCheckCode)).setText(ServiceStub.get().verifyCode(number));
        activity.findViewById(R.id.btnReg).performClick();
        // Every caller relies on the registration screen finishing after a valid code is
        // submitted.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Pre-answers the resulting dialog so the click completes, then returns the message it
     * displayed.
     */
    private static String answer(VisitorRegActivity activity, int button) {
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(button).performClick();
        return TestDevice.lastMessage();
    }

    private static void assertSms(String text) {
        // The shadow records only the last text, so this checks the latest registration's message.
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("10659499", sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    private static String nextClass(android.app.Activity activity) {
        // Pops the next started intent and returns its target class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
