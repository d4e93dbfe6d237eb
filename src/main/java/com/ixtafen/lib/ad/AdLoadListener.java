/*
 * Single callback that reports whether an ad load succeeded or failed.
 */
package com.ixtafen.lib.ad;

public interface AdLoadListener {
    void onResult(boolean success);
}
