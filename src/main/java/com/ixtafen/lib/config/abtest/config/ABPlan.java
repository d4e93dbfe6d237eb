package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One plan of a test: its draw weight and parameter values.
 */
public class ABPlan {
    public int weight;
    public Map<String, String> parameter = new HashMap<>();
}
