// Stand-in for Huawei AppGallery Connect's fetched config (com.huawei.agconnect.remoteconfig).
package com.huawei.agconnect.remoteconfig;

import java.util.Map;

public class ConfigValues {
    final Map<String, String> values;

    ConfigValues(Map<String, String> values) {
        this.values = values;
    }
}
