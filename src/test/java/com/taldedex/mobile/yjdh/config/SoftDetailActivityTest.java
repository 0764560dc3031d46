/*
 * Tests the software detail screen with Robolectric. A page reached from the recommended list is
 * rendered into the WebView, and its download link starts UpdateService with that link. On mobile
 * data, a mail link with no app to open it is consumed without an error. An unreachable page
 * renders nothing but still hides the progress layout. Every test opens the screen through show(),
 * which arranges the WebView's page callbacks and settles the device until loading ends.
 */
package com.taldedex.mobile.yjdh.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.TestDevice;
import com.taldedex.mobile.foundation.service.UpdateService;
import com.taldedex.stubs.host.DeviceRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(DeviceRunner.class)
public class SoftDetailActivityTest {

    /** Shows the intent's page in a WebView that reports page loads to its client, as a device's does. */
    private static SoftDetailActivity show(Intent intent) {
        // The activity is only created here, so the WebView shadow can be switched to firing its
        // client's page-load callbacks before start and resume run. Loads issued from then on
        // reach the WebViewClient as they would on a device.
        ActivityController<SoftDetailActivity> controller = Robolectric.buildActivity(SoftDetailActivity.class, intent)
                .create();
        shadowOf((WebView) controller.get().findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume().visible();
        // Settles at most 20 rounds and stops early once progressLayout is GONE. The cap keeps a
        // page that never finishes from looping forever, and callers then assert the visibility
        // themselves.
        for (int i = 0; i < 20 && controller.get().progressLayout.getVisibility() != View.GONE; i++) {
            TestDevice.settle();
        }
        return controller.get();
    }

    @Test
    public void tappedItemShowsItsPageAndItsLinkDownloads() {
        TestDevice.signIn("13300000001", 1015, null, 0);
        ListView list = RecommendSoftListActivityTest.openList();
        list.getChildAt(0).performClick();
        // The row click only records an intent, and show() builds the detail activity from that
        // intent.
        SoftDetailActivity activity = show(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The HTML passed to loadDataWithBaseURL, that is, the page the activity built and
        // rendered itself.
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>通讯录备份</h1>"));
        assertEquals(View.GONE, activity.progressLayout.getVisibility());

        // With (?s), the dots also span line breaks, and the greedy leading .* makes this capture
        // the last href value in the page. If the page has no href, replaceAll returns the whole
        // page unchanged.
        String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // Fires the download callback as the WebView would for that link, with an APK MIME type
        // and a length of 8192.
        web.getDownloadListener().onDownloadStart(link, "", "", "application/vnd.android.package-archive", 8192);
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(link, download.getStringExtra("remoteUrl"));
        assertEquals("file.apk", download.getStringExtra("fileName"));
    }

    @Test
    public void onMobileDataAMailLinkWithNoMailAppIsIgnored() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network, which is the condition this test
        // covers.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A loopback address on port 1, where no page is served, so the screen still opens but has
        // nothing to show.
        WebView web = (WebView) show(new Intent().putExtra("url", "http://127.0.0.1:1/none.html")).findViewById(R.id.webView);
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, which stands for a device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client must return true, consuming the mailto URL without letting an exception
        // escape, even though no activity can take it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.com"));
    }

    @Test
    public void missingPageHidesTheProgress() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/none.html");
        SoftDetailActivity activity = show(intent);
        // Null means nothing was ever handed to loadDataWithBaseURL for the missing page.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
    }
}
