/*
 * Shows a short Android toast with the given text.
 */
package com.brirator.core.widget;

import android.content.Context;
import android.widget.Toast;

public class LyToast {

    public static void showShortTimeToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
