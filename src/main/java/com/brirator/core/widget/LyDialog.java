/*
 * Base type with a showDialog(Activity) method and a listener for positive and negative button
 * clicks.
 */
package com.brirator.core.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Base of the SDK's dialogs.
 */
public abstract class LyDialog {

    public interface DialogListener {
        void onDialogPositiveClick(DialogInterface dialog);

        void onDialogNegativeClick(DialogInterface dialog);
    }

    public abstract void showDialog(Activity activity);
}
