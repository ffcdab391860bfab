package com.brirator.firebase;

import com.brirator.stub.firebase.FirebaseStub;

import java.util.Map;

/**
 * Remote-config values, fetched once when first used.
 */
public class FirebaseRemoteConfigHelper {
    public static final String TYPE_STRING = "STRING";

    private final Map<String, String> values;

    private static class Holder {
        private static final FirebaseRemoteConfigHelper INSTANCE = new FirebaseRemoteConfigHelper();
    }

    private FirebaseRemoteConfigHelper() {
        values = FirebaseStub.fetchRemoteConfig();
    }

    public static FirebaseRemoteConfigHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the fetched value of key for type "STRING"; def for another type or an unknown key.
     */
    public Object getConfig(String key, String type, String def) {
        String value = TYPE_STRING.equals(type) ? values.get(key) : null;
        return value != null ? value : def;
    }
}
