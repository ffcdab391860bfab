package com.brirator.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SDK's own preferences file.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "lysdk_prefs";

    private static SharedPreferences getPreferences() {
        return ContextUtil.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
