/*
 * Walks the settings hub ConfigActivity and the screens its rows and menu open, each against the
 * service stub. Tests seed a signed-in user with TestDevice.signIn and the account on ServiceStub,
 * then click a row or menu item and build the started activity from the recorded intent. They
 * assert on texts, dialog messages, sent SMS, dialled numbers and the stub's state. Answers to
 * dialogs are queued with answerNext before the click that shows them, and the helpers at the end
 * wrap the Robolectric shadows for menus, SMS, calls and started screens.
 */
package com.taldedex.mobile.yjdh.config;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;
import com.taldedex.mobile.yjdh.widget.ContactsEditText;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(DeviceRunner.class)
public class ConfigActivityTest {

    /**
     * The main number signed in on the device and the secondary number the stub holds in most
     * cases.
     */
    private static final String NO = "13300000000", SECONDARY = "17000000001";

    @Test
    public void hubFollowsTheUserAndRereadsTheStatusOnLongPress() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rbConfig).performClick();
        // The tab hosts ConfigActivity as its current child; with no one signed in, only the
        // registration row is enabled.
        ConfigActivity config = (ConfigActivity) main.get().getCurrentActivity();
        assertRows(config, false);
        // With no user, the long press on the number row leads through a confirmation to
        // LoginActivity.
        TestDevice.answerNext(BUTTON_POSITIVE);
        config.findViewById(R.id.itemNumber).performLongClick();
        assertEquals(LoginActivity.class.getName(), nextClass(config));

        TestDevice.signIn(NO, 1015, null, 0);
        // Pausing and resuming makes the hub reread the saved user, and status 1015 shows as not
        // applied.
        main.pause().resume();
        assertEquals("未申请", text(config, R.id.tvNumber));
        ServiceStub.get().setUser(NO, 4, SECONDARY, 0);
        // The long press rereads from the service, and status 4 shows the number with the inactive
        // suffix. Its red span starts right after the number, at 11 for this 11-digit secondary.
        config.findViewById(R.id.itemNumber).performLongClick();
        Spanned number = (Spanned) ((TextView) config.findViewById(R.id.tvNumber)).getText();
        assertEquals(SECONDARY + "(未激活)", number.toString());
        ForegroundColorSpan red = number.getSpans(0, number.length(), ForegroundColorSpan.class)[0];
        assertEquals(SECONDARY.length(), number.getSpanStart(red));
        assertEquals("激活副号", text(config, R.id.tvApply));
        assertRows(config, false);

        ServiceStub.get().setUser(NO, 1, SECONDARY, 0);
        // Status 1 shows the bare number and flips the enabled state of every row.
        config.findViewById(R.id.itemNumber).performLongClick();
        assertEquals(SECONDARY, text(config, R.id.tvNumber));
        assertRows(config, true);
    }

    @Test
    public void appliesWhenTheAgreementIsCheckedThenActivates() {
        TestDevice.signIn(NO, 1015, null, 0);
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class).setup();
        UserRegActivity reg = open(config.get(), R.id.itemReg, UserRegActivity.class);
        assertEquals("申请副号", text(reg, R.id.btnReg));
        // The agreement box starts checked, so this click unchecks it and disables the button; the
        // link in tvLink opens AgreementActivity.
        reg.findViewById(R.id.chkAgree).performClick();
        assertFalse(reg.findViewById(R.id.btnReg).isEnabled());
        TextView link = (TextView) reg.findViewById(R.id.tvLink);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(AgreementActivity.class.getName(), nextClass(reg));
        reg.findViewById(R.id.chkAgree).performClick();
        // Registering sends "D" to 10659499, opens RegResultActivity and has the stub assign a
        // secondary number, which the hub shows as inactive after resuming.
        reg.findViewById(R.id.btnReg).performClick();
        assertSms("10659499", "D");
        assertEquals(RegResultActivity.class.getName(), nextClass(reg));
        String secondary = ServiceStub.get().account(NO).secondaryNumber;
        config.pause().resume();
        assertEquals(secondary + "(未激活)", text(config.get(), R.id.tvNumber));

        reg = open(config.get(), R.id.itemReg, UserRegActivity.class);
        assertEquals("激活副号", text(reg, R.id.btnReg));
        // Cleared so that the next assertion can only pass on an SMS sent by this second,
        // confirmed press.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        TestDevice.answerNext(BUTTON_POSITIVE);
        reg.findViewById(R.id.btnReg).performClick();
        assertSms("10659499", "D");
    }

    /** A user saved as not applied whose number the service holds open: 申请副号 shows both numbers. */
    @Test
    public void applyForANumberAlreadyOpenShowsBothNumbers() {
        TestDevice.signIn(NO, 1015, null, 0);
        ServiceStub.get().setUser(NO, 1, SECONDARY, 0);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Because the stub already holds the number open, the registration row opens
        // RecommandVirtualnoActivity, and the hub then shows the number and enables its rows.
        RecommandVirtualnoActivity open = open(config, R.id.itemReg, RecommandVirtualnoActivity.class);
        assertEquals("您已开通副号业务 | 主号： | " + NO + " | 副号： | " + SECONDARY,
                TestDevice.texts(open.getWindow().getDecorView()));
        assertEquals(SECONDARY, text(config, R.id.tvNumber));
        assertRows(config, true);
    }

    @Test
    public void newUserUnsubscribesBySmsAndChangeDials() {
        // The last signIn argument is 0 here and 1 in the menu test below; with 0, the change row
        // opens a screen that dials and unsubscribes by SMS.
        TestDevice.signIn(NO, 1, SECONDARY, 0);
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class).setup();
        config.get().findViewById(R.id.itemChange).performClick();
        IntentForResult request = shadowOf(config.get()).getNextStartedActivityForResult();
        ChangeSecondaryActivity change = Robolectric.buildActivity(ChangeSecondaryActivity.class,
                request.intent).setup().get();
        TestDevice.answerNext(BUTTON_POSITIVE);
        change.findViewById(R.id.btnChange).performClick();
        // The change button, once confirmed, dials the service line.
        assertEquals("tel:11800000", nextCall(change));

        // Unsubscribing needs two confirmations before "QXD" goes to 10650000. The result is then
        // passed back to the hub, which after resuming shows no secondary number and resets its
        // rows.
        TestDevice.answerNext(BUTTON_POSITIVE);
        TestDevice.answerNext(BUTTON_POSITIVE);
        change.findViewById(R.id.btnUnreg).performClick();
        assertSms("10650000", "QXD");
        shadowOf(config.get()).receiveResult(request.intent, shadowOf(change).getResultCode(), null);
        config.pause().resume();
        assertEquals("未申请", text(config.get(), R.id.tvNumber));
        assertRows(config.get(), false);
    }

    @Test
    public void oldUserUnsubscribesOnTheServiceFromTheMenu() {
        TestDevice.signIn(NO, 1, SECONDARY, 1);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Menu item 0 must be 退订业务, and it starts UnregActivity for a result.
        menu(config, 0, "退订业务");
        IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        UnregActivity unreg = Robolectric.buildActivity(UnregActivity.class, request.intent).setup().get();
        // Two confirmations follow, after which the stub has no secondary number and the screen
        // reports success with RESULT_OK.
        TestDevice.answerNext(BUTTON_POSITIVE);
        TestDevice.answerNext(BUTTON_POSITIVE);
        unreg.findViewById(R.id.btnUnreg).performClick();
        assertEquals("业务退订成功，感谢您的使用。", TestDevice.lastMessage());
        assertNull(ServiceStub.get().account(NO).secondaryNumber);
        assertEquals(Activity.RESULT_OK, shadowOf(unreg).getResultCode());
    }

    @Test
    public void passwordChecksItsFieldsThenAsksTheService() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Without a user the password item goes to LoginActivity; after signing in it opens
        // PasswordActivity.
        menu(config, 1, "密码管理");
        assertEquals(LoginActivity.class.getName(), nextClass(config));
        TestDevice.signIn(NO, 1, SECONDARY, 1);
        menu(config, 1, "密码管理");
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        // The checks run in order: an empty old password, unequal new entries, then the old
        // password against the stub's, where 123456 passes. Success stores the new password on the
        // account.
        assertEquals("原密码不能为空。", submit(password, "", "", ""));
        assertEquals("两次密码不匹配。", submit(password, "123456", "654321", "65432"));
        assertEquals("原密码错误。", submit(password, "111111", "654321", "654321"));
        assertEquals("密码修改成功。", submit(password, "123456", "654321", "654321"));
        assertEquals("654321", ServiceStub.get().account(NO).password);
    }

    @Test
    public void helpAboutAndRecommend() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        HelpActivity help = open(config, R.id.itemHelp, HelpActivity.class);
        help.findViewById(R.id.btnCallService).performClick();
        assertEquals("tel:11800000", nextCall(help));

        AboutActivity about = open(config, R.id.itemAbout, AboutActivity.class);
        // Help and About both dial the service line; About also shows the version and opens the
        // disclaimer.
        assertEquals("版本：1.0.0", text(about, R.id.tvEdition));
        about.findViewById(R.id.btnService).performClick();
        assertEquals("tel:11800000", nextCall(about));
        open(about, R.id.itemDisclaimer, DisclaimerActivity.class);

        // Answer 0 picks the SMS way of recommending and answer 1 below picks the mail way; both
        // carry the same share text.
        TestDevice.answerNext(0);
        NewSmsActivity sms = open(config, R.id.itemRecommend, NewSmsActivity.class);
        String share = text(sms, R.id.edtContent);
        assertTrue(share.startsWith("我在用一机多号手机版客户端"));
        // The user is signed in before sending. The destination is the typed recipient prefixed
        // with 118333, the text goes out in two parts, and a copy is queued in the SMS provider.
        TestDevice.signIn(NO, 1, SECONDARY, 0);
        ((ContactsEditText) sms.findViewById(R.id.edtNumber)).append("13300000001");
        sms.findViewById(R.id.btnSend).performClick();
        TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("11833313300000001", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        assertEquals(share, String.join("", sent.getParts()));
        Cursor row = sms.getContentResolver().query(Uri.parse("content://sms/queued"), null, "address=? AND body=?",
                new String[] { "11833313300000001", share }, null);
        assertEquals(1, row.getCount());
        row.close();

        TestDevice.answerNext(1);
        config.findViewById(R.id.itemRecommend).performClick();
        Intent mail = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(share, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the options menu and taps its item at this index, which bears this title. */
    private static void menu(ConfigActivity config, int index, String title) {
        RoboMenu menu = new RoboMenu(config);
        // onCreatePanelMenu must return true for the menu to be offered, and the title check
        // guards against a shifted index.
        assertTrue(config.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals(title, menu.getItem(index).getTitle());
        config.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(index));
    }

    private static String submit(PasswordActivity activity, String old, String pass, String confirm) {
        ((EditText) activity.findViewById(R.id.edtOldPass)).setText(old);
        ((EditText) activity.findViewById(R.id.edtNewPass)).setText(pass);
        ((EditText) activity.findViewById(R.id.edtConfirmPass)).setText(confirm);
        // Queued so that the message dialog shown after the confirm button is dismissed; that
        // message is what gets returned.
        TestDevice.answerNext(BUTTON_POSITIVE);
        activity.findViewById(R.id.btnConfirm).performClick();
        return TestDevice.lastMessage();
    }

    /**
     * The registration row is enabled exactly when the other three rows are not.
     */
    private static void assertRows(ConfigActivity config, boolean registered) {
        assertEquals(!registered, config.findViewById(R.id.itemReg).isEnabled());
        for (int id : new int[] { R.id.itemChange, R.id.itemCallSet, R.id.itemBlacklist }) {
            assertEquals(registered, config.findViewById(id).isEnabled());
        }
    }

    /**
     * Checks the last single-part text message recorded by the SMS shadow.
     */
    private static void assertSms(String address, String text) {
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(address, sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    /** Clicks the view and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Asserts that the next started intent is a direct call and returns its tel: URI.
     */
    private static String nextCall(Activity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    /**
     * Throws if nothing was started, which fails the test.
     */
    private static String nextClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
