/*
 * Handles the confirm dialog's positive button by posting message 1 with result code 100, which
 * showConfirmDialog returns after DismissHandler ends its loop.
 */
package com.taldedex.mobile.foundation.util;

import android.content.DialogInterface;
import android.os.Message;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    ConfirmClickListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Message msg = DialogUtils.dialogHandler.obtainMessage(1);
        msg.arg1 = 100;
        DialogUtils.dialogHandler.sendMessage(msg);
    }
}
