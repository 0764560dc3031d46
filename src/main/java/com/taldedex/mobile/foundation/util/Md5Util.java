/*
 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits, or the
 * input itself when MD5 is not available.
 */
package com.taldedex.mobile.foundation.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < digest.length; ++i) {
                // OR-ing with 0x100 forces three hex digits so that the substring keeps any
                // leading zero: 0x0a becomes "10a" and then "0a".
                buffer.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3));
            }

            return buffer.toString();
        }
        catch(NoSuchAlgorithmException e) {
        }

        return text;
    }
}
