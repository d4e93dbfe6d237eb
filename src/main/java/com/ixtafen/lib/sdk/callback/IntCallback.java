/*
 * Callback that receives a single integer choice through onSelect.
 */
package com.ixtafen.lib.sdk.callback;

public interface IntCallback {
    void onSelect(int which);
}
