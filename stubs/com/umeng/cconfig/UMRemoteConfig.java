// Stand-in for Umeng online config (com.umeng.umsdk:common cconfig, not served here): only the
// members the project calls. There is no Umeng backend: no values are ever fetched, so every key
// reads as null; the settings and the fetch listener are kept as given.
package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private RemoteConfigSettings settings;
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }
}
