// Stand-in for Umeng's online config (com.umeng.cconfig.UMRemoteConfig). Values put on the
// server side (putServerValue) are fetched when a listener is set; with auto update on they are
// active at once and the listener is told, otherwise activeFetchConfig makes them active.
package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private static final Map<String, String> server = new HashMap<>();

    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) {
            instance = new UMRemoteConfig();
        }
        return instance;
    }

    /** The server's side of the stand-in: what the next fetch receives. */
    public static synchronized void putServerValue(String key, String value) {
        server.put(key, value);
    }

    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        synchronized (this) {
            this.listener = listener;
            synchronized (UMRemoteConfig.class) {
                fetched.clear();
                fetched.putAll(server);
            }
            if (!settings.isAutoUpdateModeEnabled()) {
                return;
            }
        }
        activeFetchConfig();
    }

    public void activeFetchConfig() {
        OnConfigStatusChangedListener l;
        boolean changed;
        synchronized (this) {
            changed = !active.equals(fetched);
            active.clear();
            active.putAll(fetched);
            l = listener;
        }
        if (l != null) {
            l.onConfigStatusChanged(changed);
            l.onStatusChanged(changed ? 1 : 0, System.currentTimeMillis());
        }
    }

    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }
}
