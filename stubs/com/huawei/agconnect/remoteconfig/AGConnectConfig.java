// Stand-in for Huawei AppGallery Connect remote config (com.huawei.agconnect.remoteconfig).
// Values put on the server side (putServerValue) come back from fetch as ConfigValues, and
// become readable after apply; unknown keys read as "".
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {
    private static AGConnectConfig instance;
    private static final Map<String, String> server = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    /** The server's side of the stand-in: what the next fetch receives. */
    public static synchronized void putServerValue(String key, String value) {
        server.put(key, value);
    }

    public Task<ConfigValues> fetch(long intervalSeconds) {
        synchronized (AGConnectConfig.class) {
            return new Task<>(new ConfigValues(new HashMap<>(server)), null);
        }
    }

    public synchronized void apply(ConfigValues values) {
        active.putAll(values.values);
    }

    public synchronized String getValueAsString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
