/*
 * Reads and refreshes Firebase Remote Config values. fetchConfig first sets a minimum fetch
 * interval of 250 seconds when immediate, otherwise 7200 seconds (two hours). Only after those
 * settings are stored does it run fetchAndActivate and report to the listener through onChange2.
 */
package com.ixtafen.lib.config.remote;

import com.ixtafen.lib.config.IxtafenConfig.ConfigChangeListener;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseConfig {
    public static String getString2(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static void fetchConfig(boolean immediate, ConfigChangeListener listener) {
        IxtafenLog.logSdkInfo("【Firebase在线参数】初始化成功");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(immediate ? 250L : 7200L)
                .build();
        config.setConfigSettingsAsync(configSettings).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            // task1 is not inspected, so onChange2(true) follows any completed fetch. false comes
            // only from a failed settings step.
            config.fetchAndActivate().addOnCompleteListener(task1 -> {
                IxtafenLog.i("【config】【Firebase】更新并提交在线配置成功");
                listener.onChange2(true);
            });
        }).addOnFailureListener(e -> listener.onChange2(false));
    }
}
