package com.brirator.core.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads settings from assets/sdk_config.properties.
 */
public class PropertiesUtil {
    private static final String FILE = "sdk_config.properties";

    /**
     * Returns the trimmed value of key, or def when the file or the key is missing.
     */
    public static String getString(Context context, String key, String def) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE);
            properties.load(in);
        } catch (IOException e) {
            return def;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        String value = properties.getProperty(key);
        return value == null ? def : value.trim();
    }
}
