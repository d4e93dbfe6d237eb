package com.ixtafen.lib.core.feature;

/**
 * A boolean condition that can be checked.
 */
public interface FeatureCheck {
    /**
     * Takes no input, so any state it tests must come from the implementing object.
     */
    boolean check();
}
