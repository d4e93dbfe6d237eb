/*
 * Starts ad SDK setup in onCreate when preloading is enabled and shouldShowAds allows it, then
 * relays completion to subclass hooks.
 */
package com.zaldelia.lib.ad.ui;

import android.os.Bundle;

import com.zaldelia.lib.ad.BaseAdApplication;
import com.zaldelia.lib.ad.control.AdInitializer;

public abstract class EWBaseAdActivity extends EWDefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseAdApplication.Companion.getAPPCONTEXT().isPreloadEnabled() && shouldShowAds()) {
            initAds();
        }
    }

    /**
     * onBeforeAdLoad runs first; onAdInitialized runs only on SDK completion, and never if
     * AdInitializer is already initialized, since init then returns at once.
     */
    protected void initAds() {
        onBeforeAdLoad();
        AdInitializer.init(this, new AdReadyCallback(this));
    }

    public void onBeforeAdLoad() {
    }

    public void onAdInitialized() {
    }

    public Void onAdsReady() {
        return notifyInitDone();
    }

    public boolean shouldShowAds() {
        return true;
    }

    private Void notifyInitDone() {
        onAdInitialized();
        return null;
    }
}
