/*
 * Tests the contacts tab embedded in MainActivity against the contacts, messages and calls that
 * PhoneProviders seeds into the Robolectric providers. The slip switch toggles between secondary
 * (副号) contacts and all others, and the tab also offers search, a letter side bar, a quick-action
 * popup for dialing and messaging, long-press marking, and marking of contacts added through the
 * insert screen. The helpers write raw_contacts and data rows straight through the
 * ContentResolver. contact(id) reads them back as a stored name plus " 副号" when a group membership
 * row exists. Expected ids follow insertion order, so the order of open(), join() and addContact()
 * in a test decides which id each contact gets.
 */
package com.taldedex.mobile.yjdh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;
import com.taldedex.mobile.yjdh.sms.SmsDetailActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(DeviceRunner.class)
public class ContactActivityTest {

    /**
     * The raw_contacts and data table URIs and the phone MIME type, written out as plain strings.
     */
    private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");
    private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";

    @Test
    public void listShowsSecondaryOrOtherContactsAndFilters() {
        ContactActivity tab = open();
        EditText search = (EditText) tab.findViewById(R.id.edtSearch);
        // Adds a second phone row to raw contact 2 (Bob, per the rows below), then settles so the
        // tab reloads.
        insert(2, PHONE, "13300000012");
        TestDevice.settle();
        // Bob's second number shows without his name, and he counts once.
        assertEquals(Arrays.asList("B Bob 13300000002", "- - 13300000012"), rows(tab));
        // The hint counts contacts, not rows: two rows here belong to one person.
        assertEquals("共1位联系人", search.getHint().toString());

        slip(tab);
        assertEquals(Arrays.asList("A Alice 13300000001", "# 张三 13300000003"), rows(tab));
        assertEquals("共2位联系人", search.getHint().toString());
        // Alice shows her own 8 px photo, 张三 the 48 px default.
        assertEquals(8, photo(tab, 0).getWidth());
        assertEquals(48, photo(tab, 1).getWidth());

        // The search reloads only after settling, which leaves just the row whose name contains 张.
        search.setText("张");
        TestDevice.settle();
        assertEquals(Arrays.asList("# 张三 13300000003"), rows(tab));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sideBarJumpsToLetterAndShowsItForASecond() {
        // Nine contacts after K give the list enough rows below K for the jump to make K the first
        // visible row.
        addContact("Kim", "13900000000");
        for (int i = 0; i < 9; i++) {
            addContact("Zoe" + i, "1390000001" + i);
        }
        ContactActivity tab = open();
        slip(tab);
        View decor = tab.getWindow().getDecorView();
        // Draws the whole window once, so the side bar has been laid out and drawn before it is
        // touched.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        // The bar holds a header icon, then # and A to Z.
        View sideBar = tab.findViewById(R.id.sideBar);
        // The bar has 28 equal slots: icon, #, then A to Z. K is the eleventh letter, so it falls
        // in slot 12 counting from 0, and 12.5 slots down is that slot's middle.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() / 28f * 12.5f, 0));
        // The bar draws again with the touched letter marked.
        sideBar.draw(new Canvas(Bitmap.createBitmap(sideBar.getWidth(), sideBar.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView overlay = (TextView) tab.findViewById(R.id.tvOverlay);
        assertEquals("K", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestDevice.settle();
        // Zoe1 shares Zoe0's section, so its letter header is hidden and reads "-".
        assertEquals(Arrays.asList("K Kim 13900000000", "Z Zoe0 13900000010", "- Zoe1 13900000011"),
                rows(tab).subList(0, 3));
        // After one second on the main looper, the overlay letter is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void quickActionsDialSecondaryOrPrimaryAndOpenMessages() {
        signIn();
        // A trailing * is the marker that makes Kim a secondary contact, listed after Bob in this
        // view.
        addContact("Kim*", "13900000000");
        ContactActivity tab = open();
        PopupWindow popup = quickActions(tab, 0);
        item(popup, 0).performClick();
        // The first popup item dials Bob through the secondary number and closes the popup.
        assertEquals("tel:11833313300000002", next(tab).getData().toString());
        assertFalse(popup.isShowing());

        // The third item asks to confirm dialing with the primary number, and a positive answer
        // leads to ACTION_CALL.
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        item(quickActions(tab, 0), 2).performClick();
        assertEquals("确定使用主号拨打？", TestDevice.lastMessage());
        Intent call = next(tab);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13300000002", call.getData().toString());

        // Bob has a conversation, Kim none.
        item(quickActions(tab, 0), 1).performClick();
        Intent sms = next(tab);
        assertEquals(SmsDetailActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13300000002", sms.getStringExtra("number"));
        // Bob's existing conversation is thread 3 in the seeded messages. Kim has none, so his row
        // opens a new message instead.
        assertEquals("3", sms.getStringExtra("threadId"));
        item(quickActions(tab, 1), 1).performClick();
        sms = next(tab);
        assertEquals(NewSmsActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13900000000", sms.getStringExtra("number"));
    }

    @Test
    public void newUserIsSentToVerificationForSecondaryWork() {
        ContactActivity tab = open();
        // For a user who is not signed in, the long press is not consumed.
        assertFalse(row(tab, 0).performLongClick());
        PopupWindow popup = quickActions(tab, 0);
        item(popup, 0).performClick();
        assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());
        // Unlike the signed-in case, the popup stays open when the user is sent to login.
        assertTrue(popup.isShowing());
        tab.findViewById(R.id.btnNewContact).performClick();
        assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());
    }

    @Test
    public void longPressMarksAndUnmarksSecondaryContact() {
        signIn();
        ContactActivity tab = open();
        // Amy's contact id, 4, is the id of Alice's second raw contact; only Amy's name changes.
        join(1, "Alice");
        addContact("Amy*", "13300000066");
        // 0 selects the first item of the list dialog the long press opens.
        TestDevice.answerNext(0);
        row(tab, 0).performLongClick();
        TestDevice.settle();
        assertEquals("Amy", contact(5));
        assertEquals("Alice", contact(4));

        TestDevice.answerNext(0);
        assertTrue(row(tab, 0).performLongClick());
        TestDevice.settle();
        // For a contact already marked secondary, the dialog's only option is to unmark it.
        assertEquals(Arrays.asList("取消副号联系人"), items());
        assertEquals("Bob", contact(2));
        assertEquals(Arrays.asList(), rows(tab));

        slip(tab);
        TestDevice.answerNext(0);
        row(tab, 0).performLongClick();
        // On the other side of the switch, the only option is to mark the contact, which appends *
        // and adds a group membership row.
        assertEquals(Arrays.asList("设为副号联系人"), items());
        assertEquals("Alice* 副号", contact(1));
    }

    @Test
    public void contactAddedOnTheInsertScreenBecomesSecondary() {
        signIn();
        ContactActivity tab = open();
        // A group without a title, and a second raw contact of Alice's, so Dave is raw 5 of contact 4.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.android.contacts/groups"), new ContentValues());
        join(1, "Alice");
        // Returning from the insert screen with no new contact leaves the newest seeded contact
        // (raw 3, 张三) unmarked.
        tab.findViewById(R.id.btnNewContact).performClick();
        Intent insert = next(tab);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        returnToTab(tab);
        assertEquals("张三", contact(3));

        tab.findViewById(R.id.btnNewContact).performClick();
        // Dave is saved while the insert screen is notionally open, so returning marks him.
        addContact("Dave", "13300000044");
        returnToTab(tab);
        // The marker and membership go to Dave's raw contact 5, not raw 4, whose id equals Dave's
        // contact id.
        assertEquals("Dave* 副号", contact(5));
        assertEquals("Alice", contact(4));
        assertEquals(Arrays.asList("B Bob 13300000002", "D Dave 13300000044"), rows(tab));
    }

    @Test
    public void startMovesTheOldLeadingMarkerToTheEnd() {
        // Carol is raw 3 of contact 2; raw 2 is Kim's second.
        addContact("Kim", "13900000000");
        join(1, "Kim");
        addContact("*Carol", "13300000055");
        ContactActivity tab = open();
        // At start, the tab moved Carol's leading * to the end of her name, and Kim's raw contact,
        // sharing the id 2, is untouched.
        assertEquals("Carol*", contact(3));
        assertEquals("Kim", contact(2));
        assertEquals(Arrays.asList("B Bob 13300000002", "C Carol 13300000055"), rows(tab));
    }

    private static void signIn() {
        TestDevice.signIn("13300000009", 1, "13300000010", 1);
    }

    private static ContactActivity open() {
        // Seeding comes before MainActivity is built, so the tab's first load already sees the
        // data.
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbContact).performClick();
        TestDevice.settle();
        // The tab's embedded activity, once the contact button has switched to it and the device
        // has settled.
        return (ContactActivity) main.getCurrentActivity();
    }

    /** Returns from the screen the tab started for a result, as the platform delivers it to the tab. */
    private static void returnToTab(ContactActivity tab) {
        // Calls ActivityGroup.dispatchActivityResult reflectively, the way the platform routes a
        // result to an embedded activity. "contact" is the tab's id in the group, the result is
        // RESULT_OK with request code 0, and there is no data intent.
        ReflectionHelpers.callInstanceMethod(ActivityGroup.class, tab.getParent(), "dispatchActivityResult",
                ClassParameter.from(String.class, "contact"), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
        TestDevice.settle();
    }

    /** The contact's stored name, followed by the group when it belongs to 副号. */
    private static String contact(long id) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String name;
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(RAW, id), new String[] { "display_name" },
                null, null, null)) {
            cursor.moveToFirst();
            name = cursor.getString(0);
        }
        // Any group_membership row counts as 副号; which group the row points to is not checked.
        try (Cursor cursor = resolver.query(DATA, null, "raw_contact_id=? AND mimetype=?",
                new String[] { "" + id, "vnd.android.cursor.item/group_membership" }, null)) {
            return cursor.getCount() > 0 ? name + " 副号" : name;
        }
    }

    private static PopupWindow quickActions(ContactActivity tab, int row) {
        row(tab, row).performClick();
        // The latest popup shown anywhere in the application, which is the one this row click
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View item(PopupWindow popup, int index) {
        return ((ViewGroup) popup.getContentView()).getChildAt(index);
    }

    private static View row(ContactActivity tab, int index) {
        // Child 0 of the list is not a contact row, as rows() also shows, so data row n is child n
        // + 1.
        return ((ListView) tab.findViewById(R.id.lvContact)).getChildAt(index + 1).findViewById(R.id.itemLayout);
    }

    private static Intent next(ContactActivity tab) {
        return shadowOf(tab).getNextStartedActivity();
    }

    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /** Adds a raw contact with a name to a contact, as an account's sync joins them. */
    private static void join(long contactId, String name) {
        ContentValues values = new ContentValues();
        // Setting contact_id joins the new raw contact to an existing contact instead of creating
        // a new one.
        values.put("contact_id", contactId);
        insert(ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RAW, values)),
                "vnd.android.cursor.item/name", name);
    }

    /** Saves a contact with a name and a number, as the phone's own contact screens do. */
    private static void addContact(String name, String number) {
        // Inserting empty values creates a new raw contact, and its id comes back as the last
        // segment of the returned URI.
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RAW, new ContentValues()));
        insert(id, "vnd.android.cursor.item/name", name);
        insert(id, PHONE, number);
    }

    private static void insert(long id, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", id);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DATA, values);
    }

    /** Slides the switch from one end to the other. */
    private static void slip(ContactActivity tab) {
        View slip = tab.findViewById(R.id.slipbtnContact);
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A down at x=1 and an up at width minus one drag the switch across its full length.
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slip.getWidth() - 1, 1, 0));
        TestDevice.settle();
    }

    /** The shown rows: section letter, name and number, "-" for what is hidden. */
    private static List<String> rows(ContactActivity tab) {
        ListView list = (ListView) tab.findViewById(R.id.lvContact);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Skips children without a name view, such as the first child.
            if (row.findViewById(R.id.tvName) != null) {
                rows.add(shown(row, R.id.tvAlpha) + " " + shown(row, R.id.tvName) + " " + shown(row, R.id.tvNumber));
            }
        }
        return rows;
    }

    private static CharSequence shown(View row, int id) {
        TextView text = (TextView) row.findViewById(id);
        // Hidden fields read as "-", so a hidden section letter or name is visible in the expected
        // strings.
        return text.getVisibility() == View.VISIBLE ? text.getText() : "-";
    }

    private static Bitmap photo(ContactActivity tab, int child) {
        ListView list = (ListView) tab.findViewById(R.id.lvContact);
        // Uses the same offset by one as row(), so child 0 is the first contact.
        ImageView image = (ImageView) list.getChildAt(child + 1).findViewById(R.id.imgPhoto);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
