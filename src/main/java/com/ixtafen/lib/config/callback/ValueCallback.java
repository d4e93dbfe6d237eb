/*
 * Receives one ABValueInfo per call through its single method, onValue.
 */
package com.ixtafen.lib.config.callback;

import com.ixtafen.lib.config.abtest.info.ABValueInfo;

public interface ValueCallback {
    void onValue(ABValueInfo info);
}
