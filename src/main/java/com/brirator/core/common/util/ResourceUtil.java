/*
 * Looks up app resources by name through getIdentifier in the app's own package, mostly through
 * the application context held by ContextUtil. It also builds contexts set to a chosen locale. A
 * name that does not resolve gives id 0, which each finder turns into its own default: null, 0 or
 * the caller's def.
 */
package com.brirator.core.common.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Locale handling and resource lookups by name in the app package.
 */
public class ResourceUtil {

    /**
     * Returns a context using the given locale (the app locale when null).
     */
    public static Context changeLocale(Context context, Locale locale) {
        if (context == null) {
            return null;
        }
        // The configuration is copied, so the given context's live configuration is left
        // unchanged. createConfigurationContext then returns a separate context that uses the
        // chosen locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale == null ? getAppLocale(context) : locale);
        return context.createConfigurationContext(config);
    }

    public static Locale getAppLocale(Context context) {
        return Locale.getDefault();
    }

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier returns 0 when nothing matches, the same value returned above for a null
        // context or name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int getId(String name, String type) {
        // If no application context has been set yet, this yields 0. The finders then return their
        // defaults instead of throwing.
        return getId(ContextUtil.getApplicationContext(), name, type);
    }

    public static String findStringByName(String name) {
        return findStringByName(ContextUtil.getApplicationContext(), name);
    }

    public static String findStringByName(Context context, String name) {
        int id = getId(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static int findStringIdByName(String name) {
        return getId(name, "string");
    }

    public static int findAnimIdByName(String name) {
        return getId(name, "anim");
    }

    public static int findDrawableIdByName(String name) {
        return getId(name, "drawable");
    }

    public static int findIntegerByName(String name) {
        int id = getId(name, "integer");
        // A missing resource and a stored integer of 0 both return 0, so callers cannot tell them
        // apart.
        return id == 0 ? 0 : ContextUtil.getApplicationContext().getResources().getInteger(id);
    }

    public static boolean findBoolByName(String name, boolean def) {
        int id = getId(name, "bool");
        return id == 0 ? def : ContextUtil.getApplicationContext().getResources().getBoolean(id);
    }

    public static String[] findStringArrayByName(String name) {
        int id = getId(name, "array");
        return id == 0 ? null : ContextUtil.getApplicationContext().getResources().getStringArray(id);
    }
}
