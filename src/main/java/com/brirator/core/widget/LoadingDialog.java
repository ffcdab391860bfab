/*
 * Keeps a single loading dialog in a static field. showDialog and hiddenDialog both run their work
 * on the UI thread. showDialog first dismisses any current dialog and then builds a new one in
 * code: a centred spinner with optional white text on a transparent window. The new dialog does
 * not close on an outside touch, and a cancel is passed to the caller's listener. isShowing counts
 * the dialog only while it belongs to the current activity.
 */
package com.brirator.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.RunnableHandler;

/**
 * One shared loading dialog (a spinner and an optional text) at a time.
 */
public class LoadingDialog {
    /**
     * The one dialog on screen, or null. It is replaced by each showDialog and cleared by dismiss.
     */
    private static Dialog dialog;

    public static void showDialog(final Activity activity, final String text, final DialogInterface.OnCancelListener cancelListener) {
        RunnableHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the activity check, so a call with a null or finishing activity
                // still closes the old dialog and shows nothing.
                dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.addView(new ProgressBar(activity));
                // Null or empty text gives a spinner only.
                if (!TextUtils.isEmpty(text)) {
                    TextView textView = new TextView(activity);
                    textView.setText(text);
                    textView.setTextColor(Color.WHITE);
                    layout.addView(textView);
                }
                Dialog d = new Dialog(activity);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(layout);
                if (d.getWindow() != null) {
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                d.setCanceledOnTouchOutside(false);
                d.setOnCancelListener(cancelListener);
                // Stored before show, so a later hide can dismiss this dialog.
                dialog = d;
                d.show();
            }
        });
    }

    public static void hiddenDialog() {
        RunnableHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /** Showing over the current activity; one left behind another activity is not visible. */
    public static boolean isShowing() {
        // A Dialog built on an Activity records that activity as its owner, so a dialog left on an
        // earlier activity reads as not showing.
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == ContextUtil.getCurrentActivity();
    }

    private static void dismiss() {
        if (dialog != null) {
            try {
                // Any exception from dismiss is logged instead of thrown, so the field below is
                // still cleared.
                dialog.dismiss();
            } catch (Exception e) {
                LyLog.e("LoadingDialog dismiss: " + e.getMessage());
            }
            dialog = null;
        }
    }
}
