package com.ixtafen.lib.config.abtest.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "ABTest" online config: tests, fixed values, events to tag and how many tests a user may
 * join at once.
 */
public class ABTestConfig {
    public int maxABSize = 5;
    public List<String> listenEvent;
    public Map<String, ABFixed> fixed = new HashMap<>();
    public List<ABConfig> abList = new ArrayList<>();

    public ABConfig findTest(String name) {
        for (ABConfig config : abList) {
            if (config != null && name.equals(config.name)) {
                return config;
            }
        }
        return null;
    }

    public ABFixed getFixed(String name) {
        return fixed.get(name);
    }
}
