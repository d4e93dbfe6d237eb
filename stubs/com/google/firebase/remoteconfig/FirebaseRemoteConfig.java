// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): only
// the members the project calls. There is no Firebase backend: fetch and activate succeed with no
// remote values, so every key reads as the static empty value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null);
    }

    public Task<Void> fetch() {
        return new Task<>(null);
    }

    public Task<Boolean> activate() {
        return new Task<>(false);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = activated.get(key);
        return value == null
                ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }
}
