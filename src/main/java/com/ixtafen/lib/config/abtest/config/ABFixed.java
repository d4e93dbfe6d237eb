package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Values fixed for a test name; isOnlyNew limits them to users whose first version is the current
 * one.
 */
public class ABFixed {
    public boolean isOnlyNew = true;
    public Map<String, String> parameterMap = new HashMap<>();
    public String desc;
}
