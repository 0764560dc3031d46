/*
 * Tests PullScrollView with touch events while the Choreographer is paused, so frames and
 * animations advance only when frame or release moves the main looper's clock. The constructor
 * wraps a 3000-pixel page, counts onRefresh calls, and lays the view out in a bare activity. drag
 * sends a down event and ten moves, one frame after each move. release lifts the finger at the
 * last position and runs a full second, so any spring-back can finish.
 */
package com.taldedex.mobile.foundation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldedex.stubs.host.DeviceRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(DeviceRunner.class)
public class PullScrollViewTest {

    private int refreshes;
    private float fingerY;
    private final PullScrollView view;

    /** A page far longer than the screen; frames come as the clock moves, so animations end. */
    public PullScrollViewTest() {
        // While paused, frame callbacks run only when the clock is moved, which makes each frame's
        // effect repeatable.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullScrollView(activity, null);
        View page = new View(activity);
        page.setMinimumHeight(3000);
        view.setView(page);
        view.setIXScrollViewListener(new PullScrollView.IPullScrollViewListener() {
            public void onLoadMore() {
            }

            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(view);
        frame();
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Drags a finger from y to y + dy in ten steps, without lifting it. */
    private void drag(float y, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
            frame();
        }
        fingerY = y + dy;
    }

    private void release() {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, fingerY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullDownRefreshesOnceAndOnlyAtTheTop() {
        // Scrolled away from the top, a 300-pixel downward drag must not trigger a refresh.
        view.scrollTo(0, 1000);
        drag(100, 300);
        release();
        assertEquals(0, refreshes);

        view.scrollTo(0, 0);
        drag(100, 300);
        release();
        assertEquals(1, refreshes);
        drag(100, 300);
        release();
        assertEquals(1, refreshes);
    }

    @Test
    public void pullUpAtTheBottomStretchesTheFooter() {
        view.setPullLoadEnable(true);
        // Asks for a position beyond the 3000-pixel page, so the view sits at its bottom end.
        view.scrollTo(0, 5000);
        // A negative dy drags upward: from y=300 to y=100, in ten 20-pixel steps.
        drag(300, -200);
        assertTrue(view.footer.getBottomMargin() > 0);
    }
}
