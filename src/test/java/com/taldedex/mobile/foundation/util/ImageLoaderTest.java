/*
 * Checks that ImageLoader shows the given default bitmap at once, and that it later replaces it
 * with the downloaded icon only in a view still bound to that icon. Two views request the same
 * icon URL, then the second is rebound to a null URL. After settling until the first view's bitmap
 * changes, the second must still hold the default.
 */
package com.taldedex.mobile.foundation.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.stubs.host.DeviceRunner;
import com.taldedex.stubs.service.ServiceStub;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class ImageLoaderTest {

    /**
     * Assumes the view's drawable is a BitmapDrawable; any other drawable makes the cast fail.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void defaultShowsUntilTheIconArrivesAndOnlyInItsOwnView() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_default);
        String icon = URI.create(ServiceStub.get().baseAddress()).resolve("/soft/0/icon.png").toString();
        ImageLoader loader = new ImageLoader(context);
        loader.setState(BitmapTaskState.CORRECT);
        ImageView row = new ImageView(context);
        ImageView reused = new ImageView(context);

        loader.display(icon, row, defaultIcon);
        loader.display(icon, reused, defaultIcon);
        // The reused row now shows an item without an icon.
        loader.display(null, reused, defaultIcon);
        assertSame(defaultIcon, shown(row));
        for (int i = 0; i < 20 && shown(row) == defaultIcon; i++) {
            TestDevice.settle();
        }
        assertNotSame(defaultIcon, shown(row));
        assertSame(defaultIcon, shown(reused));
    }
}
