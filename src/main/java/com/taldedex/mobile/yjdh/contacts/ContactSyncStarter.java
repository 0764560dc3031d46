/*
 * Starts a ContactSyncThread that moves each contact name's leading '*' to its end, off the
 * caller's thread.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.Context;

public final class ContactSyncStarter {
    public static void startContactSync(Context context) {
        new ContactSyncThread(context).start();
    }
}
