/*
 * Small static conversions that turn failures into fallback values instead of exceptions: 0 for a
 * bad integer, null for a bad stream, URL or type, and the original text for a date that cannot be
 * parsed.
 */
package com.taldedex.mobile.foundation.util;

import android.text.format.DateFormat;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ConversionUtils {
    /**
     * A null input also yields 0, and that result cannot be told apart from a real "0".
     */
    public static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s);
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public static long daysBetween(long date1, long date2) {
        Calendar later = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        later.setTimeInMillis(date1);
        earlier.setTimeInMillis(date2);
        // Swapping makes the argument order irrelevant, and equal times give 0.
        if(!later.after(earlier)) {
            Calendar dateTemp = earlier;
            earlier = later;
            later = dateTemp;
        }

        // 年内天数之差, 再加上较早日期所跨越各年的整年天数
        long days = later.get(Calendar.DAY_OF_YEAR) - earlier.get(Calendar.DAY_OF_YEAR);
        int year = later.get(Calendar.YEAR);
        if(earlier.get(Calendar.YEAR) != year) {
            do {
                // Adds the length of each whole year of the earlier date until the years match.
                // For example, with the later date on day 60 and the earlier one on day 366 of a
                // 366-day year, the result is 60 - 366 + 366 = 60.
                days += earlier.getActualMaximum(Calendar.DAY_OF_YEAR);
                earlier.add(Calendar.YEAR, 1);
            }
            while(earlier.get(Calendar.YEAR) != year);
        }

        return days;
    }

    public static Object castIfInstance(Object instance, Class type) {
        return instance == null || !type.isInstance(instance) ? null : type.cast(instance);
    }

    public static String readStream(InputStream is, String encoding) {
        StringBuffer buffer = new StringBuffer();
        try {
            // Reads one character at a time and leaves the stream open for the caller; an unknown
            // encoding also yields null.
            InputStreamReader reader = new InputStreamReader(is, encoding);
            while(true) {
                int c = reader.read();
                if(c == -1) {
                    break;
                }

                buffer.append(((char)c));
            }

        }
        catch(Exception e) {
            // 读取失败时返回null, 而非不完整的文本
            return null;
        }

        return buffer.toString();
    }

    public static String reformatDate(String inputFormat, String outputFormat, String date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(inputFormat);
            java.util.Date d = dateFormat.parse(date);
            CharSequence formattedDate = DateFormat.format(outputFormat, d);
            return formattedDate.toString();
        }
        catch(Exception e) {
        }

        return date;
    }

    public static String resolveUrl(String baseUrl, String... path) {
        try {
            URL url = new URL(baseUrl);
            for(String p : path) {
                // Each segment resolves against the previous result, so "c" after a path ending
                // "/a/b" gives "/a/c", while a segment starting with "/" replaces the whole path.
                url = new URL(url, p);
            }

            return url.toString();
        }
        catch(MalformedURLException ex) {
        }

        return null;
    }

    public static String joinPath(String root, String... path) {
        File file = new File(root);
        for(String name : path) {
            file = new File(file, name);
        }

        // A relative root is resolved against the process's working directory.
        return file.getAbsolutePath();
    }
}
