/*
 * Keeps a process-wide stack of activities that callers register with pushActivity, so that later
 * they can finish one, finish every registered one, or look up the entry just below the top. All
 * state lives in the static stack. The object returned by getInstance carries no state, so the
 * static methods work without it.
 */
package com.taldedex.mobile.foundation.util;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
    private static Stack activityStack;
    private static ActivityStack instance;

    static {
        activityStack = new Stack();
    }

    private ActivityStack() {
        super();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            ActivityStack.activityStack.remove(activity);
        }
    }

    public static void finishAll() {
        while (!ActivityStack.activityStack.empty()) {
            ((Activity) ActivityStack.activityStack.pop()).finish();
        }
    }

    public static void pushActivity(Activity activity) {
        if (activity != null) {
            ActivityStack.activityStack.push(activity);
        }
    }

    public static Activity getPreviousActivity() {
        // Reads the second entry from the top without removing it, and returns null when the stack
        // holds one entry or none.
        return ActivityStack.activityStack.size() < 2 ? null : ((Activity) ActivityStack.activityStack.get(ActivityStack.activityStack.size() - 2));
    }
}
