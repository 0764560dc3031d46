/*
 * Delivers the results that HttpTaskManager.sendResult posts to the callback carried in each
 * message, running on the thread that created the handler.
 */
package com.taldedex.mobile.foundation.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
    final HttpTaskManager owner;

    TaskHandler(HttpTaskManager manager) {
        super();
        this.owner = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle;
        switch(message.what) {
            case 0:
            case 1:
            case 2:
            // Only result types 0 to 3 reach the callback; other what values and a null callback
            // are dropped.
            case 3: {
                HttpCallback callback = ((HttpCallback)message.obj);
                if(callback != null) {
                    bundle = message.getData();
                    callback.onHttpConnectionCallback(bundle.getLong("taskId"), message.what,
                            bundle.getInt("code"), bundle.getString("data"));
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
