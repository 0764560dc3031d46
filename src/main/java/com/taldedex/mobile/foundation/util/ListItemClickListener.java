/*
 * Handles a tap on a list entry by posting message 2 whose result is the entry's index, so
 * showListDialog returns 0 for the first entry.
 */
package com.taldedex.mobile.foundation.util;

import android.content.DialogInterface;
import android.os.Message;

final class ListItemClickListener implements DialogInterface.OnClickListener {
    ListItemClickListener() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Message msg = DialogUtils.dialogHandler.obtainMessage(2);
        msg.arg1 = which;
        DialogUtils.dialogHandler.sendMessage(msg);
    }
}
