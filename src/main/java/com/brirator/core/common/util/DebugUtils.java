package com.brirator.core.common.util;

/**
 * Holds the SDK's log and debug switches (set from sdk_config.properties at start).
 */
public class DebugUtils {
    private static final DebugUtils INSTANCE = new DebugUtils();

    private boolean logEnabled;
    private boolean debugEnabled;

    private DebugUtils() {
    }

    public static DebugUtils getInstance() {
        return INSTANCE;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
