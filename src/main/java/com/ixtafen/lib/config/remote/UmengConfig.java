/*
 * Reads Umeng online parameters and passes their updates to a ConfigChangeListener. initUmeng
 * turns on automatic updating and registers a status listener that hands each isUpdate flag
 * straight to onChange2. The listener therefore hears about every status change the SDK reports
 * after initUmeng has run.
 */
package com.ixtafen.lib.config.remote;

import com.ixtafen.lib.config.IxtafenConfig.ConfigChangeListener;
import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public class UmengConfig {
    private static final long initTime = System.currentTimeMillis();

    /**
     * Returns whatever value the Umeng SDK currently holds for key.
     */
    public static String getString(String key) {
        return UMRemoteConfig.getInstance().getConfigValue(key);
    }

    public static void initUmeng(ConfigChangeListener listener) {
        UMRemoteConfig config = UMRemoteConfig.getInstance();
        IxtafenLog.logSdkInfo("【友盟在线参数】初始化成功");
        RemoteConfigSettings settings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build();
        config.setConfigSettings(settings);
        config.setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onConfigStatusChanged(boolean isUpdate) {
                listener.onChange2(isUpdate);
            }
        });
    }
}
