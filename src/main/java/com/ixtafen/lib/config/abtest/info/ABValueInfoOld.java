package com.ixtafen.lib.config.abtest.info;

/**
 * A test assignment in the older (v2) history format: plan position and its single value.
 */
public class ABValueInfoOld {
    public int position;
    public String value;
}
