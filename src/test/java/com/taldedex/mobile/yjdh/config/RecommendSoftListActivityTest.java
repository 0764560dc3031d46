/*
 * Tests the recommended-software list reached from ConfigActivity's row. openList builds the list
 * screen from the intent the row starts and fills in the ListView's children so rows can be
 * inspected, while ticker reads the download notification. Icons load and downloads finish later,
 * so the tests poll with TestDevice.settle up to 20 times before asserting.
 */
package com.taldedex.mobile.yjdh.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.foundation.service.UpdateService;
import com.taldedex.stubs.host.DeviceRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class RecommendSoftListActivityTest {

    /** Opens the list from the settings screen's row, as the user does. */
    static ListView openList() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.itemSoftRecommend).performClick();
        Intent intent = shadowOf(config).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(RecommendSoftListActivity.class, intent).setup().get()
                .findViewById(R.id.soft_list_view);
        // The list is not laid out under Robolectric, so populateItems creates the child views
        // that getChildCount and getChildAt read.
        shadowOf(list).populateItems();
        return list;
    }

    /** The ticker text of the download notification, or null before there is one. */
    static String ticker() {
        // The download notification is looked up under id 0.
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return notification == null ? null : notification.tickerText.toString();
    }

    @Test
    public void listShowsEachSoftwareWithItsIcon() {
        TestDevice.signIn("13300000001", 1015, null, 0);
        ListView list = openList();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("来电秀", ((TextView) row.findViewById(R.id.textSoftName)).getText().toString());
        assertEquals("为来电设置个性画面。", ((TextView) row.findViewById(R.id.textSoftIntro)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.imgSoftIcon);
        Bitmap defaultIcon = BitmapFactory.decodeResource(list.getResources(), R.drawable.pic_default);
        // The icon starts as pic_default and is replaced later. The loop stops as soon as the
        // bitmap differs, and the assertion below fails if 20 rounds were not enough.
        for (int i = 0; i < 20 && ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(defaultIcon); i++) {
            TestDevice.settle();
        }
        assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(defaultIcon));
    }

    @Test
    public void failedQueryShowsTheServiceMessage() {
        // No verified number on this phone: the service refuses the query.
        TestDevice.answerNext(DialogInterface.BUTTON_POSITIVE);
        // The positive answer queued just above dismisses the message dialog that the refused
        // query raises while the list opens; no rows are created.
        ListView list = openList();
        assertEquals("号码不能为空。", TestDevice.lastMessage());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void downloadButtonWritesTheFileAndEndsAsComplete() {
        TestDevice.signIn("13300000001", 1015, null, 0);
        ListView list = openList();
        // The button only requests UpdateService. The recorded intent is then used to create and
        // start the service by hand, with start id 1.
        list.getChildAt(0).findViewById(R.id.btnSoftDownload).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        String done = "通讯录备份客户端下载完成";
        // Polls until the ticker reads as complete, for 20 rounds at most.
        for (int i = 0; i < 20 && !done.equals(ticker()); i++) {
            TestDevice.settle();
        }
        assertEquals(done, ticker());
        // The file lands in the public Downloads directory, named after the software, and holds
        // 8192 bytes.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "通讯录备份.apk");
        assertEquals(8192, file.length());
    }
}
