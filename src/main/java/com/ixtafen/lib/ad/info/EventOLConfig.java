/*
 * Flags that switch individual ad event reports on or off. By default the four ad-call events are
 * enabled and the load and error events are disabled. get() lazily overwrites the flags with
 * values parsed as JSON from the "IxtafenEventConfig" config entry and returns the same instance,
 * so callers should read the flags from get()'s result.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.util.GsonHolder;
import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventOLConfig {
    /**
     * Becomes true only after a successful parse; while it is false, every get() call reads and
     * parses the config entry again.
     */
    @Expose(deserialize = false, serialize = false)
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    public boolean onAdLoad = false;
    public boolean onAdLoadStart = false;
    public boolean onAdLoadFail = false;

    public boolean onAdError = false;

    public boolean onAdCallVideo = true;
    public boolean onAdCallInterstitial = true;
    public boolean onAdCallBanner = true;
    public boolean onAdCallSplash = true;

    public EventOLConfig get() {
        if (!isInit.get()) {
            String eventConfig = IxtafenConfig.getConfig("IxtafenEventConfig", null);
            if(eventConfig != null && !eventConfig.isEmpty()) {
                try {
                    // Parses into a separate instance and copies each flag across, so the flags of
                    // this instance change only when parsing succeeds and yields an object.
                    EventOLConfig config = GsonHolder.getGson().fromJson(eventConfig, EventOLConfig.class);
                    if (config != null) {
                        onAdLoad = config.onAdLoad;
                        onAdLoadStart = config.onAdLoadStart;
                        onAdLoadFail = config.onAdLoadFail;
                        onAdError = config.onAdError;
                        onAdCallVideo = config.onAdCallVideo;
                        onAdCallInterstitial = config.onAdCallInterstitial;
                        onAdCallBanner = config.onAdCallBanner;
                        onAdCallSplash = config.onAdCallSplash;

                        // Set only here, so a missing, empty or unparseable entry leaves the
                        // current values in place and lets the next get() try again.
                        isInit.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
}
