/*
 * When the alert from DialogUtils.showAlertDialog is cancelled, posts message 2 with result code
 * 102; DismissHandler then ends the blocking loop that showAlertDialog started.
 */
package com.taldedex.mobile.foundation.util;

import android.content.DialogInterface;
import android.os.Message;

final class AlertCancelListener implements DialogInterface.OnCancelListener {
    AlertCancelListener() {
        super();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Message msg = DialogUtils.dialogHandler.obtainMessage(2);
        msg.arg1 = 102;
        DialogUtils.dialogHandler.sendMessage(msg);
    }
}
