/*
 * Stand-in for Firebase Cloud Messaging (the device's messaging token) and Firebase Remote Config
 * (fetched string values), which cannot run here.
 */
package com.brirator.stub.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseStub {
    private static final String PREFS = "firebase_stub";
    private static final String KEY_TOKEN = "messagingToken";

    /** Values the stand-in's remote-config backend holds. */
    private static final Map<String, String> REMOTE_VALUES = new HashMap<>();

    static {
        REMOTE_VALUES.put("welcome_message", "Welcome back, adventurer!");
        REMOTE_VALUES.put("max_level", "120");
    }

    public interface TokenCallback {
        void onToken(String token);

        void onError(Exception e);
    }

    private FirebaseStub() {
    }

    /**
     * Delivers this install's messaging token on the main looper; the token is made on first use and kept.
     */
    public static void getToken(Context context, final TokenCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (context == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("Firebase is not initialized: no application context"));
                }
            });
            return;
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + context.getPackageName();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        final String result = token;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onToken(result);
            }
        });
    }

    /**
     * Fetches the current remote-config values (a copy).
     */
    public static Map<String, String> fetchRemoteConfig() {
        return new HashMap<>(REMOTE_VALUES);
    }
}
