package com.taldedex.mobile.yjdh.config;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DeviceRunner.class)
public class VisitorRegActivityTest {

    @Test
    public void wrongCodeShowsTheServiceError() {
        VisitorRegActivity activity = Robolectric.buildActivity(VisitorRegActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserNo)).setText("13300000000");
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btnCheckCode).performClick();
        assertEquals("验证码将以短信方式发送到指定号码终端，请注意查收!", TestDevice.lastMessage());

        ((EditText) activity.findViewById(R.id.edtCheckCode)).setText("x");
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("验证码错误，请重新输入。", TestDevice.lastMessage());
    }
}
