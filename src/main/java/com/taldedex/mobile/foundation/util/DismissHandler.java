/*
 * Runs on the thread DialogUtils loaded on. Message 0 dismisses the tracked progress dialog if
 * there is one, messages 1 and 2 throw an exception whose text is arg1 to end DialogUtils'
 * blocking loop, and other messages are ignored.
 */
package com.taldedex.mobile.foundation.util;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
    DismissHandler() {
        super();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
        case 0: {
            if(DialogUtils.progressDialog != null) {
                DialogUtils.progressDialog.dismiss();
            }
            break;
        }
        case 1:
        case 2: {
            // 以异常结束对话框的消息循环, 异常消息即为结果码
            throw new RuntimeException(String.valueOf(msg.arg1));
        }
        default: {
            break;
        }
        }
    }
}
