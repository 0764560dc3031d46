package com.taldedex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.stubs.service.ServiceStub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: answer the app's blocking dialogs as a user would, let background work settle, and
 * sign a user in on the phone and on the service stand-in.
 */
public final class TestDevice {

    private static final Set<Dialog> answered = new HashSet<>();

    /**
     * Answers the next dialog the app shows, progress dialogs aside: a button
     * (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) or, for a list dialog, an item index.
     * Call it before the action that shows the dialog; calls queue up in order.
     */
    public static void answerNext(final int buttonOrItem) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (Dialog dialog : shown) {
                    if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                            && dialog.isShowing() && answered.add(dialog)) {
                        if (buttonOrItem < 0) {
                            ((AlertDialog) dialog).getButton(buttonOrItem).performClick();
                        } else {
                            shadowOf((AlertDialog) dialog).clickOnItem(buttonOrItem);
                        }
                        return;
                    }
                }
                main.postDelayed(this, 10);
            }
        });
    }

    /** The texts of the visible text views in a view's tree, in order, joined by " | ". */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The message of the latest dialog the app showed. */
    public static String lastMessage() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * Runs the main looper while background threads finish their work: at least 0.3 s, and on
     * until the AsyncTask pool has been idle a few rounds (at most 5 s).
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 250 && (i < 15 || quiet < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A user verified on this phone, in the given state on the service stand-in too. */
    public static User signIn(String number, int status, String secondaryNumber, int userType) {
        ServiceStub.get().setUser(number, status, secondaryNumber, userType);
        User user = new User();
        user.setPrimaryNumber(number);
        user.setSecondaryNumber(secondaryNumber);
        user.setStatus(status);
        user.setUserType(userType);
        user.setSimNo("");
        YjdhApplication.getInstance().setUser(user);
        return user;
    }
}
