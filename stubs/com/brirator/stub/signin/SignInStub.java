/*
 * Stand-in for the Facebook, Google Play Games and Huawei account sign-in SDKs and for Facebook
 * sharing, which cannot run here. A sign-in signs in this install's account of the platform asked
 * for (its open id is made once per platform and kept in the app's SharedPreferences) with a fresh
 * token. A share shows the content in a dialog whose "Post" / "Cancel" buttons give the answer.
 */
package com.brirator.stub.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class SignInStub {
    public static final int CODE_SIGNIN_FAIL = -3;

    private static final List<String> PLATFORMS = Arrays.asList("HUAWEI", "FB", "GP");
    private static final String PREFS_NAME = "signin_stub";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SignInCallback {
        void onSuccess(String openId, String token);

        void onFail(int code, String msg);
    }

    public interface ShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String msg);
    }

    private SignInStub() {
    }

    /**
     * Signs in this install's account of platform (HUAWEI, FB or GP); answered on the main looper.
     */
    public static void signIn(final Activity activity, final String platform, final SignInCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    callback.onFail(CODE_SIGNIN_FAIL, "no activity to sign in from");
                    return;
                }
                if (!PLATFORMS.contains(platform)) {
                    callback.onFail(CODE_SIGNIN_FAIL, "unsupported sign-in platform: " + platform);
                    return;
                }
                SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String key = "openId_" + platform;
                String openId = sp.getString(key, null);
                if (openId == null) {
                    openId = platform.toLowerCase() + "_" + UUID.randomUUID().toString();
                    sp.edit().putString(key, openId).apply();
                }
                callback.onSuccess(openId, UUID.randomUUID().toString());
            }
        });
    }

    /**
     * Shares to Facebook ("FB" only): a link or an existing image file, confirmed in a dialog.
     */
    public static void share(final Activity activity, final String platform, final String title, final String des,
                             final String shareUrl, final String imgPath, final ShareCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!"FB".equals(platform)) {
                    callback.onError("unsupported share platform: " + platform);
                    return;
                }
                boolean hasImage = !TextUtils.isEmpty(imgPath) && new File(imgPath).isFile();
                if (TextUtils.isEmpty(shareUrl) && !hasImage) {
                    callback.onError("nothing to share");
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    callback.onError("no activity to share from");
                    return;
                }
                StringBuilder content = new StringBuilder();
                if (!TextUtils.isEmpty(des)) {
                    content.append(des).append('\n');
                }
                content.append(TextUtils.isEmpty(shareUrl) ? imgPath : shareUrl);
                final boolean[] answered = new boolean[1];
                new AlertDialog.Builder(activity)
                        .setTitle(TextUtils.isEmpty(title) ? "Share to Facebook" : title)
                        .setMessage(content.toString())
                        .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answered[0] = true;
                                callback.onSuccess();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cancel, back or outside touch: one cancel answer.
                                if (!answered[0]) {
                                    answered[0] = true;
                                    callback.onCancel();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
