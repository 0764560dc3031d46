/*
 * Drives the feedback screen reached through settings, About and the feedback row. A signed-out
 * user who sends is sent to LoginActivity. A signed-in user's empty text is refused with a message
 * and never reaches ServiceStub. Non-empty text is recorded by the stub and closes the screen.
 * Each send click is preceded by TestDevice.answerNext, which supplies the answer for the dialog
 * that click raises.
 */
package com.taldedex.mobile.yjdh.config;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DeviceRunner.class)
public class UserSuggestActivityTest {

    @Test
    public void feedbackFromAboutReachesTheService() {
        UserSuggestActivity activity = open();
        EditText text = (EditText) activity.findViewById(R.id.editSuggest);
        text.setText("希望增加夜间免打扰");
        // Pre-answers the dialog raised by the send click with the positive button.
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signing in changes what the same activity does on the next send, without reopening it.
        TestDevice.signIn("13300000000", 1, "17000000001", 1);
        text.setText("");
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("反馈意见内容不能为空.", TestDevice.lastMessage());
        // The empty feedback list shows that the empty-text check stops the send before any
        // service call.
        assertTrue(ServiceStub.get().feedback().isEmpty());

        text.setText("希望增加夜间免打扰");
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(Arrays.asList("希望增加夜间免打扰"), ServiceStub.get().feedback());
        assertTrue(activity.isFinishing());
    }

    /** Settings, About, then its feedback row. */
    private static UserSuggestActivity open() {
        // Each click only records an intent, so every following screen is built from
        // getNextStartedActivity and brought up with setup().
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.itemAbout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.itemSuggest).performClick();
        return Robolectric.buildActivity(UserSuggestActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
    }
}
