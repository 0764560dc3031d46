/*
 * Handles the confirm dialog's negative button by posting message 1 with result code 101, which
 * showConfirmDialog returns after DismissHandler ends its loop.
 */
package com.taldedex.mobile.foundation.util;

import android.content.DialogInterface;
import android.os.Message;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Message msg = DialogUtils.dialogHandler.obtainMessage(1);
        msg.arg1 = 101;
        DialogUtils.dialogHandler.sendMessage(msg);
    }
}
