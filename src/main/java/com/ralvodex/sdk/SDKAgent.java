package com.ralvodex.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Online parameters of the in-house SDK, by key; null when the key has none.
 */
public class SDKAgent {
    private static final Map<String, String> onlineParams = new HashMap<>();

    public static synchronized String getOnlineParam(String key) {
        return onlineParams.get(key);
    }
}
