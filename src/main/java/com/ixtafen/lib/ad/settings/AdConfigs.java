/*
 * Ad settings holding a retry count of 5, a 30-second timeout and a TypeConfig per ad type, each
 * wrapping a ParameterSet of string values.
 */
package com.ixtafen.lib.ad.settings;

import com.ixtafen.lib.ad.anno.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdConfigs {
    private int maxRetries = 5;
    private int timeoutSeconds = 30;
    private final Map<String, TypeConfig> typeConfigs = new HashMap<>();

    /**
     * 获取类型配置参数
     */
    public TypeConfig getTypeConfig(@AdType String adType) {
        // Returns null for a type with no entry, so callers must check for null before reading
        // parameters.
        if (typeConfigs.containsKey(adType)) {
            return typeConfigs.get(adType);
        }
        return null;
    }

    /**
     * 类型配置
     */
    public static class TypeConfig {
        public ParameterSet parameters = new ParameterSet();
    }

    public static class ParameterSet {
        private final Map<String, String> values = new HashMap<>();
    }
}
