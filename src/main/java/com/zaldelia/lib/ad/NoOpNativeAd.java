package com.zaldelia.lib.ad;

import com.ixtafen.nativead.AdSource;

/**
 * Shared stateless implementation of the native ad interface.
 */
public final class NoOpNativeAd implements AdSource {
    /**
     * Single shared instance, since the class holds no state.
     */
    public static final NoOpNativeAd INSTANCE = new NoOpNativeAd();

    private NoOpNativeAd() {
        // Prevent external instantiation so only the singleton can be used.
    }
}
