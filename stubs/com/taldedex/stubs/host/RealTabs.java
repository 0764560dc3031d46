// Stand-in for the device's own tab host: Robolectric's shadows of TabActivity, ActivityGroup,
// TabHost and its TabSpec only record tabs and never show their content, so empty shadows take their
// place and the platform's real code runs, as on a phone. The one part Robolectric cannot run, a
// LocalActivityManager launching a tab's activity, starts it through Robolectric with its parent set
// and pauses and resumes it with its parent.
package com.taldedex.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public final class RealTabs {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private ActivityController<? extends Activity> current;
        private boolean paused;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent);
                shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
                controller.create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            current = controller;
            return controller.get().getWindow();
        }

        /** The parent pausing pauses the current tab's activity, as on a phone. */
        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null && !paused) {
                current.pause();
                paused = true;
            }
        }

        /** The parent resuming resumes the current tab's activity again. */
        @Implementation
        protected void dispatchResume() {
            if (current != null && paused) {
                current.resume();
                paused = false;
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }
    }
}
