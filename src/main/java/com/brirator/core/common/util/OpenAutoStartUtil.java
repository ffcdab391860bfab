/*
 * Opens a settings screen for this app. When the device maker matches a row of the fixed table and
 * that screen exists on the device, its auto-start screen opens. Otherwise the system app details
 * page for this package opens.
 */
package com.brirator.core.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the phone maker's auto-start settings, or the app's details settings.
 */
public class OpenAutoStartUtil {
    /** manufacturer, package, activity */
    private static final String[][] AUTO_START = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    public static void jumpStartInterface(Activity activity) {
        Intent intent = null;
        // The maker is lowercased with the root locale, so the match against the lowercase table
        // keys does not depend on the user's language. A null maker becomes an empty string, which
        // matches no key.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] item : AUTO_START) {
            if (item[0].equals(maker)) {
                Intent i = new Intent().setComponent(new ComponentName(item[1], item[2]));
                // Only a component that resolves on this device is kept. If it does not resolve,
                // the loop still stops at the matching row and the details-page fallback below
                // applies.
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    intent = i;
                }
                break;
            }
        }
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Any exception from starting the activity is logged and swallowed.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LyLog.e("jumpStartInterface: " + e.getMessage());
        }
    }
}
