/*
 * Shows dialogs that block the caller inside a nested Looper.loop until they are answered. Each
 * dialog listener posts a message to dialogHandler, DismissHandler throws a RuntimeException whose
 * text is the result code, and runMessageLoop catches it and returns that number. Results are 100
 * for confirm, 101 for the cancel button and 102 for cancellation, while a list dialog returns the
 * tapped index.
 */
package com.taldedex.mobile.foundation.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class DialogUtils {
    static Dialog progressDialog = null;
    /**
     * The handler is created when the class loads, so it binds to that thread's Looper. The
     * blocking calls end only when run on that same thread, where the thrown exception can reach
     * runMessageLoop.
     */
    static Handler dialogHandler = new DismissHandler();

    public static int showConfirmDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确认", new ConfirmClickListener());
        builder.setNegativeButton("取消", new CancelClickListener());
        builder.setOnCancelListener(new ConfirmCancelListener());
        builder.show();
        return DialogUtils.runMessageLoop();
    }

    public static int showListDialog(Context context, String title, String[] entries) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(entries, new ListItemClickListener());
        builder.setNegativeButton("取消", new ListCancelClickListener());
        builder.setOnCancelListener(new ListCancelListener());
        builder.show();
        return DialogUtils.runMessageLoop();
    }

    public static void dismissProgressDialog() {
        // Posts message 0 instead of dismissing directly, so this may be called from another
        // thread; only the progress dialog shown most recently is tracked.
        DialogUtils.dialogHandler.sendEmptyMessage(0);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, String message) {
        DialogUtils.progressDialog = new ProgressDialog(context);
        ((ProgressDialog)DialogUtils.progressDialog).setMessage(message);
        DialogUtils.progressDialog.setCancelable(false);
        DialogUtils.progressDialog.show();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确认", new AlertConfirmListener());
        builder.setOnCancelListener(new AlertCancelListener());
        builder.show();
        DialogUtils.runMessageLoop();
    }

    // 阻塞显示提示信息, 直到用户确认
    public static void showMessage(Context context, String message) {
        DialogUtils.showAlertDialog(context, "提示信息", message);
    }

    public static void showMessageDialog(Context context, String message) {
        DialogUtils.showMessage(context, message);
    }

    // 阻塞运行消息循环, 直到处理器抛出携带结果码的异常
    private static int runMessageLoop() {
        try {
            Looper.getMainLooper();
            Looper.loop();
        }
        catch(RuntimeException re) {
            // The exception text is the result code, so "100" becomes 100.
            return Integer.valueOf(re.getMessage()).intValue();
        }

        // Reached only if the loop returns normally, and then treated as a cancellation.
        return 102;
    }
}
