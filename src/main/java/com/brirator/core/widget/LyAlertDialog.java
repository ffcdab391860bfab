/*
 * Builds a new non-cancelable AlertDialog on every showDialog call. The content and positive text
 * come from newInstance. A positive click calls the listener's onDialogPositiveClick, and the back
 * key and outside touches do not close the dialog. A null or finishing activity shows nothing.
 */
package com.brirator.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with a positive button. newInstance keeps its callers' negative text argument, but
 * no negative button is shown; the only caller passes null.
 */
public class LyAlertDialog extends LyDialog {
    private String content;
    private String positive;
    private DialogListener listener;

    public static LyAlertDialog newInstance(String content, String positive, String negative, DialogListener listener) {
        LyAlertDialog dialog = new LyAlertDialog();
        dialog.content = content;
        dialog.positive = positive;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void showDialog(Activity activity) {
        // Skips building when the activity is gone or closing, so no window is attached to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogPositiveClick(dialog);
                        }
                    }
                })
                .show();
    }
}
