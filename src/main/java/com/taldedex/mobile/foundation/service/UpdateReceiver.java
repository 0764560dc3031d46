/*
 * Handles taps on the update notification, which sends the update broadcast, and acts on the
 * download state that the service last showed.
 */
package com.taldedex.mobile.foundation.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateReceiver extends BroadcastReceiver
{
    final UpdateService service;

    UpdateReceiver(UpdateService service)
    {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if ("com.taldedex.mobile.broadcast.update".equals(intent.getAction()))
        {
            // status holds the last state shown. In state 0 (downloading) a tap cancels the
            // download and stops the service. In state 1 (completed) it only stops the service. In
            // state 2 (failed) it downloads again into the same file. While status is still -1, a
            // tap does nothing.
            switch (service.status)
            {
                case 0:
                    this.service.downloader.cancelAll();
                    // falls through: stop after cancelling
                case 1:
                    this.service.stopSelf();
                    break;
                case 2:
                    this.service.downloader.download(service.remoteUrl, this.service.filePath);
                    break;
                default:
                    break;
            }
        }
    }
}
