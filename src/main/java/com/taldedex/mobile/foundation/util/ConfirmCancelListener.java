/*
 * Handles cancellation of the confirm dialog by posting message 1 with result code 102, so
 * showConfirmDialog returns 102 after DismissHandler ends its loop.
 */
package com.taldedex.mobile.foundation.util;

import android.content.DialogInterface;
import android.os.Message;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    ConfirmCancelListener() {
        super();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Message msg = DialogUtils.dialogHandler.obtainMessage(1);
        msg.arg1 = 102;
        DialogUtils.dialogHandler.sendMessage(msg);
    }
}
