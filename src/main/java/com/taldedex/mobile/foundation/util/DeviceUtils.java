/*
 * Static helpers built on Android system services: dp and px conversion, sending SMS with a
 * queued-box row per recipient, keyboard, dialer, vibration, storage and network checks.
 * getNetworkType splits a mobile connection into WAP or NET, checking first the preferred APN's
 * user column and then the connection's extra info. A static counter gives each sent message its
 * own PendingIntent request code.
 */
package com.taldedex.mobile.foundation.util;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class DeviceUtils {
    private static Uri apnUri;
    private static final Uri smsQueuedUri;
    private static final Uri smsSentUri;
    /**
     * Supplies the request code for the next sent-broadcast PendingIntent and is raised once per
     * recipient, so each message gets a distinct PendingIntent.
     */
    private static int smsRequestCounter;

    static {
        DeviceUtils.apnUri = Uri.parse("content://telephony/carriers/preferapn");
        smsQueuedUri = Uri.parse("content://sms/queued");
        smsSentUri = Uri.parse("content://sms/sent");
        DeviceUtils.smsRequestCounter = 0;
    }

    public DeviceUtils() {
        super();
    }

    public static int dpToPx(Context context, float f) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, which becomes 15, and 11dp gives 17.
        return (int)(f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 发送短信
    // @param context Context
    // @param phoneNumbers 接收号码集合
    // @param sms 短信文本
    // @param sentActionName 发送结果广播的动作
    public static Uri sendSms(Context context, Iterable phoneNumbers, String sms,
                               String sentActionName) {
        Uri insertedUri = null;
        // Sends nothing and returns null when there are no recipients or the text is null or
        // empty.
        if(phoneNumbers != null && phoneNumbers.iterator().hasNext() && !TextUtils.isEmpty(sms)) {
            // 判断是否需要分条发送
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList segments = null;
            // SmsManager splits texts longer than 70 characters into parts; shorter texts go out
            // as a single message.
            if(sms.length() > 70) {
                // 分条发送
                segments = smsManager.divideMessage(sms);
            }

            // 转换收信人集合
            HashSet<String> recipients = new HashSet();
            for(Object phoneNumber : phoneNumbers) {
                recipients.add(((String) phoneNumber));
            }

            // All recipients share one conversation thread id, computed from the set of numbers
            // with duplicates removed.
            Long threadId = Long.valueOf(Telephony.Threads.getOrCreateThreadId(context, recipients));
            Long date = Long.valueOf(System.currentTimeMillis());
            ArrayList<PendingIntent> pendingIntents = new ArrayList();
            // The iterable is walked a second time here, so it must be re-iterable, and a number
            // listed twice gets its own row and message each time.
            for(Object phoneNumber : phoneNumbers) {
                // 构建短信数据库条目参数
                ContentValues values = new ContentValues();
                values.put("thread_id", threadId);
                values.put("address", ((String) phoneNumber));
                values.put("body", sms);
                values.put("date", date);  // System.currentTimeMillis()
                Intent intent = new Intent(sentActionName);
                // A row is written to the queued SMS box before sending, and its Uri is put into
                // the intent of the sent broadcast.
                insertedUri = context.getContentResolver().insert(DeviceUtils.smsQueuedUri, values);
                intent.putExtra("uri", insertedUri);
                synchronized(DeviceUtils.class) {
                    ++DeviceUtils.smsRequestCounter;
                }
                // A new request code per message keeps PendingIntent.getBroadcast from handing
                // back one shared PendingIntent, because intents that differ only in their extras
                // count as equal.
                PendingIntent pi = PendingIntent.getBroadcast(context, DeviceUtils.smsRequestCounter, intent, 0);
                if(segments != null) {
                    // 分条发送
                    pendingIntents.clear();
                    // The same PendingIntent is reused for every part, so the sent action fires
                    // once per part.
                    for(int i = 0; i < segments.size(); ++i) {
                        pendingIntents.add(pi);
                    }

                    smsManager.sendMultipartTextMessage(((String) phoneNumber), null, segments, pendingIntents, null);
                }
                else {
                    smsManager.sendTextMessage(((String) phoneNumber), null, sms, pi, null);
                }
            }

            // Only the Uri of the row for the last recipient is returned.
            return insertedUri;
        }

        return null;
    }

    public static Uri sendSmsToAddresses(Context context, String[] phoneNumbers, String sms,
                                          String sentActionName) {
        return DeviceUtils.sendSms(context, Arrays.asList(phoneNumbers), sms, sentActionName);
    }

    // 隐藏软键盘
    // @param context Context
    // @param view 焦点View
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method manager reports no active input.
        if(inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 拨打电话
    // @param context Context
    // @param phoneNumber 电话号码
    public static void dialPhone(Context context, String phoneNumber) {
        Uri number = Uri.parse("tel:" + phoneNumber);
        // ACTION_CALL starts the call without showing the dialer first, and it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, number);
        context.startActivity(intent);
    }

    // 是否SD卡可用
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // 网络是否可用
    // @param context Context
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectMgr.getActiveNetworkInfo();
        // Having no active network counts as unavailable.
        return ni == null ? false : ni.isAvailable();
    }

    public static int pxToDp(Context context, float f) {
        return (int)(f / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 获取当前网络类型
    public static NetworkType getNetworkType(Context context) {
        // 检查网络可用性
        ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
        if(netInfo == null) {
            return NetworkType.OFF;
        }

        // 判断网络类型
        switch(netInfo.getType()) {
        case ConnectivityManager.TYPE_WIFI: {
            return NetworkType.WIFI;
        }
        case ConnectivityManager.TYPE_MOBILE: {
            // A preferred APN whose user name starts with the listed WAP prefix marks the
            // connection as WAP.
            Cursor cursor = context.getContentResolver().query(DeviceUtils.apnUri, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String userName = cursor.getString(cursor.getColumnIndex("user"));
                if(!TextUtils.isEmpty(userName) && userName.startsWith("ctwap")) {
                    cursor.close();
                    return NetworkType.WAP;
                }
            }

            if(cursor != null) {
                cursor.close();
            }
            // Otherwise falls back to the connection's lower-cased extra info, compared against
            // three WAP APN names; any other mobile connection is NET.
            String apnType = netInfo.getExtraInfo() == null ? "" : netInfo.getExtraInfo().toLowerCase();
            if(apnType.equals("cmwap") || apnType.equals("uniwap") || apnType.equals("3gwap")) {
                return NetworkType.WAP;
            }

            return NetworkType.NET;
        }
        // Any connection type other than Wi-Fi or mobile is reported as OFF, the same as having no
        // connection.
        default: {
            return NetworkType.OFF;
        }
        }
    }

    // 取得默认下载目录
    public static String getDownloadDirectory() {
        // Returns null when external storage is not mounted.
        return !DeviceUtils.isSdCardMounted() ? null :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    // 取得SIM卡用户标识(IMSI), 无法获取时返回空串
    public static String getSimSubscriberId(Context context) {
        String imsi = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        if(imsi == null) {
            imsi = "";
        }

        return imsi;
    }

    // 震动
    public static void vibrate2(Context context) {
        ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     *
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        return (String)context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }
}
