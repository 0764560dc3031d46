/*
 * Drives the dial tab hosted by MainActivity under Robolectric. Before each test the phone
 * providers are seeded, MainActivity is set up, and the DialActivity it currently shows is kept
 * with its number field. Tests press keypad views, slide the service switch and tap the dial tab
 * through helpers that each end with TestDevice.settle. They then check the number field, the
 * match and call lists, and the intents the application started. next takes those intents from the
 * application's queue one at a time, so each test reads them in the order its actions started
 * them.
 */
package com.taldedex.mobile.yjdh.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.phone.PhoneProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * texts and getChildAt see only the rows a ListView has laid out, so the list contents these tests
 * compare depend on the rows fitting in the h1200dp screen height.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = "h1200dp")
public class DialActivityTest {

    /**
     * The three fields are reassigned before every test, so no test sees another test's activity.
     */
    private MainActivity main;
    private DialActivity dial;
    private EditText number;

    @Before
    public void startOnTheDialTab() {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast holds only while the dial tab is the current one, which is the case right after
        // setup.
        dial = (DialActivity) main.getCurrentActivity();
        number = (EditText) dial.findViewById(R.id.edtNumber);
        TestDevice.settle();
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // Keypad keys are found by a tag equal to the digit's text, e.g. '3' looks up the view
            // tagged "3"; a character with no such key makes findViewWithTag return null and the
            // click throw.
            dial.findViewById(R.id.dialPanel).findViewWithTag(String.valueOf(digit)).performClick();
        }
        TestDevice.settle();
    }

    /** Slides the service switch: right is the primary number, left the secondary. */
    private void slip(boolean right) {
        View slip = dial.findViewById(R.id.slipbtnService);
        long now = SystemClock.uptimeMillis();
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                right ? slip.getWidth() - 1 : 1, 1, 0));
        TestDevice.settle();
    }

    private void tapDialTab() {
        main.findViewById(R.id.rbDial).performClick();
        TestDevice.settle();
    }

    /**
     * Reads the TextView with the given id from each child in row order; rows not laid out are not
     * included.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns null once every started intent has been taken, which the assertNull checks rely on.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void keypadSearchesNumbersAndPickingOneFillsIt() {
        // Typing "1330" and deleting one digit leaves "133", so the matches shown are those for
        // "133".
        type("1330");
        dial.findViewById(R.id.btnDel).performClick();
        TestDevice.settle();
        assertEquals("133", number.getText().toString());
        ListView matches = (ListView) dial.findViewById(R.id.lvNumber);
        assertEquals(View.VISIBLE, matches.getVisibility());
        assertEquals(Arrays.asList("Alice", "Bob", "张三"), texts(matches, R.id.tvName));
        // The second match row is Bob's number; its highlight covers characters 0 to 3, the typed
        // "133".
        Spanned shown = (Spanned) ((TextView) matches.getChildAt(1).findViewById(R.id.tvNumber)).getText();
        ForegroundColorSpan highlight = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        // Number and span bounds are joined into one string, so a failure shows all three
        // together.
        assertEquals("13300000002 0-3", shown + " " + shown.getSpanStart(highlight) + "-" + shown.getSpanEnd(highlight));

        matches.getChildAt(1).performClick();
        assertEquals("13300000002", number.getText().toString());

        // A long press on delete empties the field, and the call list shows again in place of the
        // matches.
        dial.findViewById(R.id.btnDel).performLongClick();
        assertEquals("", number.getText().toString());
        assertEquals(View.VISIBLE, dial.findViewById(R.id.lvCall).getVisibility());
    }

    /** Typed ahead of the searches, the last one still lists a number only called. */
    @Test
    public void searchesTypedAheadKeepTheirOwnKeywordAndNumbers() {
        // This call is to a number that no seeded contact has, so its row shows the number itself
        // in the name column.
        ContentValues call = new ContentValues();
        call.put("number", "13900000009");
        call.put("date", System.currentTimeMillis());
        call.put("type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        List<Runnable> searches = new ArrayList<>();
        // Each search the keypad starts is queued here instead of running, so all of "139" is
        // typed before any search runs; running them afterwards in order checks that the last one
        // still lists by its own keyword.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        type("139");
        for (Runnable search : searches) {
            search.run();
        }
        TestDevice.settle();
        assertEquals(Arrays.asList("13900000009"), texts((ListView) dial.findViewById(R.id.lvNumber), R.id.tvName));
    }

    @Test
    public void callListFollowsTheSwitchAndOpensTheDetail() {
        ListView calls = (ListView) dial.findViewById(R.id.lvCall);
        // Secondary: the 118333 calls and every call of Bob, a contact marked as secondary.
        assertEquals(Arrays.asList("13300000001", "13300000002", "13300000002", "13300000003"),
                texts(calls, R.id.tvNumber));
        assertEquals(Arrays.asList("Alice", "Bob", "Bob", "张三"), texts(calls, R.id.tvName));
        // Sliding to the primary side drops Bob's two calls and leaves only the calls to
        // 13300000001 and 13300000003.
        slip(true);
        assertEquals(Arrays.asList("13300000001", "13300000003"), texts(calls, R.id.tvNumber));

        ((View) calls.getChildAt(1).findViewById(R.id.imgPhoto).getParent()).performClick();
        // Tapping the parent of the row's photo copies that row's number into the number field.
        assertEquals("13300000003", number.getText().toString());
        calls.getChildAt(1).findViewById(R.id.btnCallDetail).performClick();
        // The detail button's intent names CallDetailActivity; for a primary row it carries
        // serviceType 2 and moveHead false.
        Intent detail = next();
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Each default is the opposite of the expected value (moveHead defaults to true here, to
        // false below), so a missing extra fails the check.
        assertEquals("13300000003 2 false", detail.getStringExtra("number") + " "
                + detail.getIntExtra("serviceType", 0) + " " + detail.getBooleanExtra("moveHead", true));

        // Back on the secondary side, the first row's detail gives 13300000001 with serviceType 1
        // and moveHead true.
        slip(false);
        calls.getChildAt(0).findViewById(R.id.btnCallDetail).performClick();
        detail = next();
        assertEquals("13300000001 1 true", detail.getStringExtra("number") + " "
                + detail.getIntExtra("serviceType", 0) + " " + detail.getBooleanExtra("moveHead", false));
    }

    /** A drag that the list takes over (a cancel, no release) leaves the switch drawn as it was. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchDragTakenOverLeavesItAsItWas() {
        View slip = dial.findViewById(R.id.slipbtnService);
        // NATIVE graphics mode makes draw render real pixels, so sameAs compares what the switch
        // looks like before and after.
        Bitmap before = drawn(slip);
        long now = SystemClock.uptimeMillis();
        // Down at x=1, then a move and a cancel at the right edge; with no ACTION_UP, the drag
        // never completes.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL }) {
            slip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 1 : slip.getWidth() - 1, 1, 0));
        }
        assertTrue(before.sameAs(drawn(slip)));
    }

    /**
     * Bitmap.createBitmap throws on a zero width or height, so the view must already be laid out.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dialTabCallsBySecondaryForUsersAndByPrimaryAfterAsking() {
        // With digits typed but nobody signed in, tapping the dial tab starts LoginActivity
        // instead of a call.
        type("12345");
        tapDialTab();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Once signed in, the secondary side calls the typed 12345 as tel:11833312345, i.e. with
        // 118333 put in front.
        TestDevice.signIn("13311112222", 1, "13344445555", 1);
        tapDialTab();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:11833312345", call.getData().toString());

        slip(true);
        // The positive answer is set before the tap, so the confirmation is accepted and the bare
        // number is called.
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        tapDialTab();
        assertEquals("确定使用主号拨打？", TestDevice.lastMessage());
        assertEquals("tel:12345", next().getData().toString());
    }

    @Test
    public void primaryDialAsksOnlyInTheSpecialStatuses() {
        // On the primary side with nobody signed in, no question is asked and tel:12345 is started
        // at once.
        slip(true);
        type("12345");
        tapDialTab();
        assertEquals("tel:12345", next().getData().toString());

        // Signed in with 5 as the second argument, a question is asked; the negative answer leaves
        // no intent started.
        TestDevice.signIn("13311112222", 5, null, 1);
        TestDevice.answerNext(DialogInterface.BUTTON_NEGATIVE);
        tapDialTab();
        assertNull(next());
    }

    @Test
    public void dialTabTappedWithNothingTypedTogglesTheKeypad() {
        // With nothing typed, tapping the dial tab hides the keypad and starts nothing; going to
        // the contacts tab and back shows the keypad again.
        tapDialTab();
        assertEquals(View.GONE, dial.findViewById(R.id.dialLayout).getVisibility());
        assertNull(next());
        main.findViewById(R.id.rbContact).performClick();
        tapDialTab();
        assertEquals(View.VISIBLE, dial.findViewById(R.id.dialLayout).getVisibility());
    }
}
