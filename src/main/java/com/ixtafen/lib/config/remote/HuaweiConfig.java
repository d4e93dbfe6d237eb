/*
 * Reads and refreshes AppGallery Connect remote config through one shared AGConnectConfig
 * instance. fetchConfig passes a cache interval of 0 when immediate, otherwise 21600 seconds (six
 * hours). It then reports to the listener through onChange2: true after the fetched values are
 * applied, false on failure.
 */
package com.ixtafen.lib.config.remote;

import com.ixtafen.lib.config.IxtafenConfig.ConfigChangeListener;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class HuaweiConfig {
    private static final AGConnectConfig config = AGConnectConfig.getInstance();
    public static String getString(String key) {
        return config.getValueAsString(key);
    }

    public static void fetchConfig(boolean immediate, ConfigChangeListener listener) {

        config.fetch(immediate ? 0L : 21600L)
                .addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
                    @Override
                    public void onSuccess(ConfigValues configValues) {
                        // Applying before notifying lets a listener that calls getString see the
                        // fetched values.
                        config.apply(configValues);
                        listener.onChange2(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onChange2(false);
                    }
                });
    }
}
