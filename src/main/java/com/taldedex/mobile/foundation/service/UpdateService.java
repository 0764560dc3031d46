/*
 * Runs one background download of an app package named by the starting intent and shows its
 * progress in a single notification with id 0. onStartCommand builds the notification and checks
 * that the target path stays inside the download directory. It then starts an HttpTaskManager
 * download, with the service as its HttpCallback, and registers an UpdateReceiver.
 * onHttpConnectionCallback redraws the notification from each reported status and rate. The status
 * field is shared with UpdateReceiver, which reads it on a tap to cancel, stop or retry. onDestroy
 * unregisters the receiver and cancels downloads only when onStartCommand reached its end.
 */
package com.taldedex.mobile.foundation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.HttpCallback;
import com.taldedex.mobile.foundation.util.HttpTaskManager;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service implements HttpCallback
{
    private String appName;
    /**
     * Package-private, like filePath, status and downloader, so UpdateReceiver can retry or cancel
     * with them.
     */
    String remoteUrl;
    private NotificationManager notificationManager = null;
    /**
     * Built in onStartCommand. Its content view holds the text, icon and progress bar that each
     * callback updates.
     */
    private Notification notification = null;
    // -1: no status reported yet
    int status = -1;
    /**
     * Set only after the receiver is registered, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private boolean downloading = false;
    HttpTaskManager downloader = null;
    /**
     * Created with the service; this same instance is registered and later unregistered.
     */
    private BroadcastReceiver receiver = new UpdateReceiver(this);
    String filePath;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (downloading)
        {
            unregisterReceiver(receiver);
            downloader.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * On a change of state the old notification is cancelled and its icon, flags, ticker and tap
     * action are reset. Progress is then drawn and the notification is posted again under id 0.
     */
    @Override
    public void onHttpConnectionCallback(long threadId, int status, int rate, String errorMsg)
    {
        // 2 and 3 are failures: drop the partial file; 3 is not shown in the notification
        if (status == 2 || status == 3)
        {
            File file = new File(filePath);
            if (!file.isDirectory())
            {
                file.delete();
            }

            if (status == 3)
            {
                return;
            }
        }

        // rate is shown as a percentage: a rate of 42 shows 42% in the text and sets the bar to 42
        // of 100.
        String[] rates = { String.valueOf(rate) };

        // notify the status when status changed
        if (this.status != status)
        {
            notificationManager.cancel(0);
            switch (status)
            {
                case 0: // downloading
                    notification.icon = android.R.drawable.stat_sys_download;
                    // Ongoing keeps a running download from being swiped away. A tap still sends
                    // the broadcast set in onStartCommand.
                    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
                    notification.tickerText = String.format("%s客户端加入后台下载", this.appName);

                    notification.contentView.setImageViewResource(R.id.imgUpdateType, android.R.drawable.stat_sys_download);
                    break;
                case 1: // completed
                    notification.icon = android.R.drawable.stat_sys_download;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = String.format("%s客户端下载完成", this.appName);

                    notification.contentView.setTextViewText(R.id.tvUpdateNotify, String.format("%s客户端下载完成，点击安装", this.appName));
                    notification.contentView.setImageViewResource(R.id.imgUpdateType, android.R.drawable.stat_sys_download);

                    Uri uri = Uri.fromFile(new File(this.filePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Replaces the broadcast tap action. Once complete, a tap views the saved file
                    // as an Android package instead of reaching UpdateReceiver.
                    notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
                    break;
                case 2: // failed
                    // The tap action is left as it is. From the start it is the broadcast, which
                    // UpdateReceiver answers in state 2 by downloading again.
                    notification.icon = android.R.drawable.stat_notify_error;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = String.format("%s客户端下载异常", this.appName);

                    notification.contentView.setTextViewText(R.id.tvUpdateNotify, String.format("%s客户端下载异常，点击重试", this.appName));
                    notification.contentView.setImageViewResource(R.id.imgUpdateType, android.R.drawable.stat_notify_error);
                    break;
            }
            // Any status that gets here is recorded. Status 3 returned early, so the last shown
            // state stays.
            this.status = status;
        }

        // update the progress
        switch (status)
        {
            case 0:
                notification.contentView.setTextViewText(R.id.tvUpdateNotify, String.format("%s客户端已下载", this.appName) + rates[0]
                        + "%，点击取消下载");

                notification.contentView.setProgressBar(R.id.progress, 100, ConversionUtils.parseIntSafe(rates[0]), false);
                break;
            case 1:
                notification.contentView.setProgressBar(R.id.progress, 100, 100, false);
                break;
            default:
                break;
        }
        this.notificationManager.notify(0, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without mounted external storage nothing is set up, so downloading stays false and
        // onDestroy has nothing to undo.
        if (DeviceUtils.isSdCardMounted())
        {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification();
            // A tap on the notification sends the broadcast that the receiver registered below
            // listens for.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.taldedex.mobile.broadcast.update"), PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_update);

            this.appName = intent.getStringExtra("appName");
            // A missing or empty appName falls back to the app's own name.
            if (TextUtils.isEmpty(this.appName))
            {
                this.appName = DeviceUtils.getAppName(getApplicationContext());
            }

            remoteUrl = intent.getStringExtra("remoteUrl");
            String fileName = intent.getStringExtra("fileName");

            // Missing extras make the start throw instead of downloading to an unknown place.
            if (remoteUrl == null)
            {
                throw new RuntimeException("The parameter of remoteUrl does not exist");
            }
            if (fileName == null)
            {
                throw new RuntimeException("The parameter of fileName does not exist");
            }

            this.filePath = ConversionUtils.joinPath(DeviceUtils.getDownloadDirectory(), fileName);
            // Rejects a fileName that climbs out of the download directory. With directory
            // /data/dl and fileName ../x.apk, the canonical target is /data/x.apk, so the start
            // throws.
            if (!isInsideDirectory(String.valueOf(DeviceUtils.getDownloadDirectory()), this.filePath))
            {
                throw new RuntimeException("The parameter of fileName is invalid");
            }
            this.downloader = new HttpTaskManager(this);
            this.downloader.download(remoteUrl, this.filePath);
            // Registered at run time, so the receiver is heard only while the service runs.
            registerReceiver(this.receiver, new IntentFilter("com.taldedex.mobile.broadcast.update"));
            downloading = true;
        }
        else
        {
            Toast.makeText(this, "下载失败，存储空间不足.", Toast.LENGTH_LONG).show();

            this.stopSelf();
        }
        // Not restarted once killed: a restart brings no intent to download from
        return START_NOT_STICKY;
    }

    /**
     * Compares canonical paths, so '..' and symbolic links are resolved first. The added separator
     * stops a sibling such as /a/dl2 from matching /a/dl, and the directory itself does not count
     * as inside. An I/O error counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String path)
    {
        try
        {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
