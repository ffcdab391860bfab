package com.brirator.core.common.util;

import android.util.Log;

/**
 * SDK log; writes to tag "LyLog" only while logging is enabled in {@link DebugUtils}.
 */
public class LyLog {
    private static final String TAG = "LyLog";

    public static void v(String msg) {
        if (DebugUtils.getInstance().isLogEnabled()) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (DebugUtils.getInstance().isLogEnabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (DebugUtils.getInstance().isLogEnabled()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
