// Start command (stands in for launching the app on a phone): runs the launcher in Robolectric with
// the service and phone stand-ins, goes on to the main screen, prints each tab's texts and writes a
// screenshot of each tab to target/screens/.
package com.taldedex.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.GuideActivity;
import com.taldedex.mobile.yjdh.MainActivity;
import com.taldedex.stubs.phone.PhoneProviders;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drives the app from its guide to its main screen under DeviceRunner: it seeds the phone's
 * providers, moves the guide's pager to its last page and clicks every page child that has a click
 * listener, starts MainActivity with the intent the guide fired, then clicks each tab button in
 * turn, printing every visible text or hint and saving a PNG of each screen.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String[] TABS = { "dial", "contacts", "messages", "settings" };

    @Test
    public void start() throws Exception {
        PhoneProviders.seed(RuntimeEnvironment.getApplication());

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show("guide", guide);
        // The guide ends with a tap on its last page.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePage);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(guide).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = { R.id.rbDial, R.id.rbContact, R.id.rbSms, R.id.rbConfig };
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) {
                main.findViewById(tabs[i]).performClick();
            }
            idle();
            show(TABS[i], main);
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
