package com.brirator.core.common.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.SharedPreferencesUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Snapshot of the app and device, sent with the init request and given to the game page.
 */
public class BasicInfo {
    /** Same preference key as LoginManager's install id, so both send one device id. */
    private static final String KEY_DEVICE_ID = "installId";

    private int appId;
    private int channelId;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String deviceId;
    private String model;
    private String osVersion;
    private String language;

    private BasicInfo() {
    }

    /**
     * Builds a new snapshot. The device id is made once per install and kept in the SDK preferences.
     */
    @SuppressWarnings("deprecation")
    public static BasicInfo getInstance() {
        Context context = ContextUtil.getApplicationContext();
        BasicInfo info = new BasicInfo();
        info.appId = ResourceUtil.findIntegerByName("briraTorId");
        info.channelId = ResourceUtil.findIntegerByName("lyChannelId");
        info.packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionName = packageInfo.versionName;
            info.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LyLog.e("BasicInfo: no package info " + e.getMessage());
        }
        String deviceId = SharedPreferencesUtils.getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtils.setString(KEY_DEVICE_ID, deviceId);
        }
        info.deviceId = deviceId;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.language = Locale.getDefault().getLanguage();
        return info;
    }

    public int getAppId() {
        return appId;
    }
}
