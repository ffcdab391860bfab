/*
 * Tracks one outstanding request for the permissions named in the config. checkPermissionOnInit
 * asks for the missing ones and sets requesting. Then either onRequestPermissionsResult, forwarded
 * by the host activity, or onResume, when everything was granted meanwhile, clears the flag and
 * posts a SdkCheckPermisionEvent with a result per permission. assertResults judges such a map,
 * and the subscriber method only logs it. The single instance is created lazily under the class
 * lock.
 */
package com.brirator.core.common.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brirator.core.common.event.SdkCheckPermisionEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Checks the permissions the game cannot run without (setting sdk.force.permissions, a comma
 * list) and reports the user's answer as a {@link SdkCheckPermisionEvent}.
 */
public class PermissionChecker {
    /**
     * Answers are matched to this checker's request by this code, and answers with any other code
     * are ignored.
     */
    private static final int REQUEST_CODE = 0x5D1;
    private static PermissionChecker instance;

    /** A request is out and no answer has been reported yet. */
    private boolean requesting;

    private PermissionChecker() {
    }

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Splits the comma list and drops blank entries; for example " A, ,B " gives [A, B]. A missing
     * file or key yields an empty list, so nothing is required.
     */
    private List<String> getForcePermissions(Context context) {
        List<String> permissions = new ArrayList<String>();
        String setting = PropertiesUtil.getString(context, "sdk.force.permissions", "");
        for (String permission : (setting == null ? "" : setting).split(",")) {
            if (permission.trim().length() > 0) {
                permissions.add(permission.trim());
            }
        }
        return permissions;
    }

    private List<String> getMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<String>();
        // Below API 23 permissions are granted at install time, so nothing is reported missing and
        // no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : getForcePermissions(activity)) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean isPassAllForceAgreePermissions(Activity activity) {
        return getMissingPermissions(activity).isEmpty();
    }

    /**
     * Asks the user for the missing force permissions; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void checkPermissionOnInit(Activity activity) {
        List<String> missing = getMissingPermissions(activity);
        if (missing.isEmpty()) {
            return;
        }
        requesting = true;
        // requestPermissions needs API 23. It is reached only with a non-empty list, which the
        // version check in getMissingPermissions rules out on older systems.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        requesting = false;
        Map<String, Boolean> results = new LinkedHashMap<String, Boolean>();
        // Walks both arrays up to the shorter length. An interrupted request delivers empty
        // arrays, so the posted map is empty and assertResults returns false for it.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        SdkEventManager.postEvent(new SdkCheckPermisionEvent(results));
    }

    /**
     * True when there are results and every one is granted (an interrupted request has none).
     */
    public boolean assertResults(Map<String, Boolean> results) {
        if (results == null || results.isEmpty()) {
            return false;
        }
        for (Boolean granted : results.values()) {
            // A null value counts as not granted, just like false.
            if (!Boolean.TRUE.equals(granted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the permissions were granted elsewhere (e.g. in settings) while a request was out, that
     * is reported as the answer.
     */
    public void onResume(Activity activity) {
        // Acts only while a request is out. Every configured permission is then reported as
        // granted, because the check just passed.
        if (requesting && isPassAllForceAgreePermissions(activity)) {
            requesting = false;
            Map<String, Boolean> results = new LinkedHashMap<String, Boolean>();
            for (String permission : getForcePermissions(activity)) {
                results.put(permission, true);
            }
            SdkEventManager.postEvent(new SdkCheckPermisionEvent(results));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkCheckPermisionEvent(SdkCheckPermisionEvent event) {
        LyLog.d("permission results: " + event.getPermissionResults());
    }
}
