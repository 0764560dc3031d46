/*
 * Checks MainActivity's tabs, menus, dial tab, unread count and start-up work, each test starting
 * a fresh activity through start. A tab's content is compared with the tab host's current view.
 * The messages tab shows a layout inside the main activity; the others show the decor view of an
 * embedded activity. Menus are reached in two ways: by sending menu key events and reading the
 * newest window the window manager holds, and by clicking the overflow button found through its
 * content description.
 */
package com.taldedex.mobile.yjdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.config.ConfigActivity;
import com.taldedex.mobile.yjdh.config.PasswordActivity;
import com.taldedex.mobile.yjdh.config.UnregActivity;
import com.taldedex.mobile.yjdh.contact.ContactActivity;
import com.taldedex.mobile.yjdh.dial.DialActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(DeviceRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachTabShowsItsScreen() {
        MainActivity main = start();
        int[] tabs = { R.id.rbConfig, R.id.rbSms, R.id.rbContact, R.id.rbDial };
        // null marks the messages tab, whose content is a view of the main activity rather than an
        // embedded activity.
        Class<?>[] screens = { ConfigActivity.class, null, ContactActivity.class, DialActivity.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            for (int tab : tabs) {
                // After every click, the selected tab's label must be white and each other tab's
                // label 0xFF424242.
                assertEquals(tab == tabs[i] ? Color.WHITE : 0xFF424242,
                        ((RadioButton) main.findViewById(tab)).getCurrentTextColor());
            }
            if (screens[i] == null) {
                assertSame(main.findViewById(R.id.smsLayout), main.getTabHost().getCurrentView());
            } else {
                assertSame(screens[i], main.getCurrentActivity().getClass());
                assertSame(main.getCurrentActivity().getWindow().getDecorView(), main.getTabHost().getCurrentView());
            }
        }
    }

    /**
     * With nothing focused, the menu key and the action bar's overflow show the settings tab's menu,
     * whose items open their screens; the other tabs have no menu.
     */
    @Test
    public void mainMenuIsTheSettingsTabsMenu() {
        TestDevice.signIn("13300000001", 1, "17000000001", 1);
        MainActivity main = start();
        // On each of these tabs, neither a menu key press nor the overflow button may bring up any
        // menu.
        for (int tab : new int[] { R.id.rbContact, R.id.rbSms, R.id.rbDial }) {
            main.findViewById(tab).performClick();
            TestDevice.settle();
            assertNull(menuKey(main));
            assertNull(overflow(main));
        }

        main.findViewById(R.id.rbConfig).performClick();
        TestDevice.settle();
        assertNull(main.getCurrentFocus());
        overflow(main).performClick();
        TestDevice.settle();
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        // texts joins the visible labels with " | ", so this reads both menu items in order.
        assertEquals("退订业务 | 密码管理", TestDevice.texts(popup.getListView()));
        popup.performItemClick(0);
        assertEquals(UnregActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ListView panel = menuKey(main);
        assertEquals("退订业务 | 密码管理", TestDevice.texts(panel));
        // Clicks the second row with the view, position and id that a tap on it would pass.
        panel.performItemClick(panel.getChildAt(1), 1, panel.getItemIdAtPosition(1));
        assertEquals(PasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Presses the menu key on the main window; the list of the menu panel it opens, if any. */
    private ListView menuKey(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        TestDevice.settle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        // An opened menu panel is the newest window. If the newest is still the decor view, no
        // panel appeared and null is returned.
        View panel = windows.get(windows.size() - 1);
        return panel == decor ? null : list(panel);
    }

    /**
     * Depth-first search that returns the first ListView at or below the view, or null if there is
     * none. The loop stops as soon as one is found.
     */
    private static ListView list(View view) {
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = list(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    /** The action bar's overflow button, or null when it is not shown. */
    private static View overflow(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the overflow button by its content description; a button that is found but
        // hidden counts as absent.
        main.getWindow().getDecorView().findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
    }

    @Test
    public void dialTabTogglesTheKeypadWithItsIconAndDialsForARegisteredUser() {
        MainActivity main = start();
        // Right after start the dial tab is current, so the embedded activity is the DialActivity.
        DialActivity dial = (DialActivity) main.getCurrentActivity();
        View keypad = dial.findViewById(R.id.dialLayout);
        RadioButton rbDial = (RadioButton) main.findViewById(R.id.rbDial);

        rbDial.performClick();
        TestDevice.settle();
        assertEquals(View.GONE, keypad.getVisibility());
        // Index 1 of getCompoundDrawables is the top drawable; the resource it was created from
        // tells the two icon states apart.
        assertEquals(R.drawable.tab_item_panel, shadowOf(rbDial.getCompoundDrawables()[1]).getCreatedFromResId());
        main.findViewById(R.id.rbContact).performClick();
        rbDial.performClick();
        TestDevice.settle();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertEquals(R.drawable.tab_item_dial, shadowOf(rbDial.getCompoundDrawables()[1]).getCreatedFromResId());

        TestDevice.signIn("13300000001", 1, "17000000001", 1);
        dial.findViewById(R.id.btnDial1).performClick();
        dial.findViewById(R.id.btnDial0).performClick();
        // With the keypad showing and digits typed, pressing the dial tab places a call instead of
        // toggling the keypad.
        rbDial.performClick();
        TestDevice.settle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:11833310", call.getDataString());
    }

    @Test
    public void messagesTabCountsUnreadMessagesAndFollowsNewOnes() {
        // Seeds the phone providers; the expected label counts 2 messages from that seed.
        PhoneProviders.seed(app);
        MainActivity main = start();
        RadioButton rbSms = (RadioButton) main.findViewById(R.id.rbSms);
        assertEquals("信息(2)", rbSms.getText().toString());

        ContentValues sms = new ContentValues();
        sms.put("address", "13300000009");
        sms.put("body", "新消息");
        // A row inserted into the inbox must change the tab label once the looper settles, raising
        // the count by one.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        TestDevice.settle();
        assertEquals("信息(3)", rbSms.getText().toString());
    }

    @Test
    public void startSyncsContactsAndListensToTheNetworkOnlyWithAUser() {
        // Adds a raw contact whose structured name starts with an asterisk.
        Uri raw = app.getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"),
                new ContentValues());
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", raw.getLastPathSegment());
        name.put("mimetype", "vnd.android.cursor.item/name");
        name.put("data1", "*Tom");
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), name);

        start();
        // Right after the first start no service has been started, since no user is signed in yet.
        assertNull(shadowOf(app).getNextStartedService());
        TestDevice.settle();
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.android.contacts/contacts"),
                new String[] { "display_name" }, null, null, null);
        cursor.moveToFirst();
        // The start-up work moved the leading asterisk to the end of the name.
        assertEquals("Tom*", cursor.getString(0));
        cursor.close();

        // Signing in is the only change before the second start, so starting NetListenService is
        // tied to having a user.
        TestDevice.signIn("13300000001", 4, "17000000001", 0);
        start();
        assertEquals(NetListenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
