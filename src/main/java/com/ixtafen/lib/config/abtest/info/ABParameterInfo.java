package com.ixtafen.lib.config.abtest.info;

/**
 * One parameter row of a test: key and value.
 */
public class ABParameterInfo {
    public String key;
    public String value;
}
