// Stand-in for the phone's SMS stack where Robolectric has none: a long text is divided into the
// parts a phone would send. Sending stays with Robolectric's own SmsManager shadow.
package com.taldedex.stubs.host;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class PhoneSmsManager extends ShadowSmsManager {

    /** A phone's limit for one message in the UCS-2 alphabet Chinese text needs. */
    static final int PART = 70;

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += PART) {
            parts.add(text.substring(start, Math.min(text.length(), start + PART)));
        }
        return parts;
    }
}
