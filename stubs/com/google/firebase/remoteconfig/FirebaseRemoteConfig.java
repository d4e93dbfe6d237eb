// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// Values put on the server side (putServerValue) are handed on by fetch, and become readable
// after activate (or fetchAndActivate); keys never activated read as "" (source STATIC).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> server = new HashMap<>();

    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The server's side of the stand-in: what the next fetch receives. */
    public static synchronized void putServerValue(String key, String value) {
        server.put(key, value);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, null);
    }

    /**
     * Copies the server values on every call and never reads the stored settings. The real fetch
     * serves cached values until the minimum fetch interval has passed.
     */
    public synchronized Task<Void> fetch() {
        synchronized (FirebaseRemoteConfig.class) {
            fetched.clear();
            fetched.putAll(server);
        }
        return new Task<>(null, null);
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return new Task<>(changed, null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.get(key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value,
                value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE);
    }
}
