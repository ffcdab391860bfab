/*
 * Two intent helpers. One opens a mail app with a prepared message. The other tells whether a
 * given store package is installed on the device.
 */
package com.brirator.core.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LyUtils {

    /**
     * Opens a mail app with the given address(es), subject and text.
     */
    public static void mailto(Activity activity, String to, String title, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The SENDTO action with a mailto URI limits the matching apps to mail clients. The to
        // value is joined into the URI as given, without any encoding.
        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the failure is only logged and the call returns
            // normally.
            LyLog.e("no mail app: " + e.getMessage());
        }
    }

    /**
     * Whether the Google Play Store app is installed.
     */
    public static boolean isSupportGoogleServices(Activity activity) {
        // With a null activity, the application context from ContextUtil is used, so
        // ContextUtil.init must have run first.
        Context context = activity != null ? activity : ContextUtil.getApplicationContext();
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // below turns that into false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
