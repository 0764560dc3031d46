/*
 * Once install has made it the default handler for uncaught exceptions, it records the app version
 * and the Build fields along with the stack trace in a Properties file under the app's private
 * files. It then passes every .cr file there to sendReportFile and deletes each one. Finally it
 * calls onBeforeExit and ends the process. install must run first, because the handler reads the
 * context it stores.
 */
package com.taldedex.mobile.foundation.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * This class is a core of the crash reporter which collects the error data and put it into a file.
 * Each report file is handed to a subclass method and deleted afterwards.
 *
 * @see com.taldedex.mobile.foundation.crash.CrashFileFilter CrashFileFilter
 */
public abstract class CrashReporter implements UncaughtExceptionHandler {
    private Context context;
    private UncaughtExceptionHandler defaultHandler;
    /**
     * Cleared at the start of each uncaughtException call and filled before saveCrashReport stores
     * it.
     */
    private Properties crashInfo = new Properties();

    private String saveCrashReport(Throwable error) {
        StringWriter writer = new StringWriter();
        PrintWriter print = new PrintWriter(writer);
        error.printStackTrace(print);
        // Each cause in the chain is also printed on its own after the top-level trace.
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(print);
        }
        print.close();
        crashInfo.put("STACKTRACE", writer.toString());
        // Named by the current time in milliseconds, with the .cr suffix that CrashFileFilter
        // looks for.
        String stacktraceFileName = "crash_" + String.valueOf(System.currentTimeMillis()) + ".cr";
        try {
            FileOutputStream trace = context.openFileOutput(stacktraceFileName, Context.MODE_PRIVATE);
            try {
                crashInfo.store(trace, "");
                trace.flush();
            } finally {
                trace.close();
            }
            return stacktraceFileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "Error while writing report file", e);
            // Write errors are logged and return null; the caller still goes on to send whatever
            // .cr files exist.
            return null;
        }
    }

    public final void install(Context applicationContext) {
        context = applicationContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected abstract void sendReportFile(File file);

    protected abstract void onBeforeExit(Context context);

    public void uncaughtException(Thread thread, Throwable ex) {
        crashInfo.clear();
        if (ex != null) {
            try {
                // The version entries are left out if the package lookup fails.
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    crashInfo.put("VERSIONNAME", pi.versionName == null ? "" : pi.versionName);
                    crashInfo.put("VERSIONCODE", String.valueOf(pi.versionCode));
                }
            } catch (NameNotFoundException e) {
                Log.e("CrashHandler", "Error while collect crash info", e);
            }
            // Reads each static field of Build through reflection and stores its String.valueOf
            // text under the field's name.
            for (Field field : Build.class.getDeclaredFields()) {
                field.setAccessible(true);
                try {
                    crashInfo.put(field.getName(), String.valueOf(field.get(null)));
                } catch (Exception e) {
                    Log.e("CrashHandler", "Error while collect crash info", e);
                }
            }
            saveCrashReport(ex);
            // Lists every .cr file in the files directory, including any written before this
            // crash.
            String[] crs = context.getFilesDir().list(new CrashFileFilter(this));
            if (crs != null) {
                for (String cr : crs) {
                    File reportFile = new File(context.getFilesDir(), cr);
                    sendReportFile(reportFile);
                    // Deleted once sendReportFile returns, so the subclass must finish with the
                    // file within that call.
                    reportFile.delete();
                }
            }
        }
        // Also runs for a null throwable, which skips collecting a report.
        onBeforeExit(context);
        System.exit(0);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
