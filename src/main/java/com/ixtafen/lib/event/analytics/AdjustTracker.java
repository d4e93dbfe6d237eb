/*
 * Sends Adjust events through one of three routes. If SdkX is available, the event goes to
 * SdkxTracker. If Adjust has not started yet and the config allows event init, the event is
 * buffered. Otherwise it goes straight to Adjust. init() starts Adjust, copies each attribution's
 * tracker name and adid into user properties, then replays the buffer in arrival order.
 */
package com.ixtafen.lib.event.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.List;

public class AdjustTracker {

    private static boolean initialized;
    private static List<String> pendingEvents = new ArrayList<>();

    public static void initImei() {
        AdjustImei.readImei();
    }

    /**
     * The SdkX check comes first, so while SdkX is available nothing is buffered, even before
     * init.
     */
    public static void trackEvent(String eventName) {
        if (SdkAvailability.isSdkXAvailable()) {
            SdkxTracker.trackAdjustEvent(eventName);
        } else if (!initialized && IxtafenSdk2.getConfig().canInitEvent()) {
            pendingEvents.add(eventName);
        } else {
            Adjust.trackEvent(new AdjustEvent(eventName));
        }
    }

    public static void initOaid() {
        AdjustOaid.readOaid();
    }

    public static void init(Context context, String appToken, boolean debug) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        // Debug builds report to the sandbox environment with verbose logging; other builds report
        // to production.
        String env = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, env);
        if (debug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        config.setOnAttributionChangedListener(attribution -> {
            EventTracker.setUserProperty("adjust_tracker_name", attribution.trackerName);
            EventTracker.setUserProperty("adjust_id", Adjust.getAdid());
        });
        Adjust.onCreate(config);
        // This must be set before the replay. Otherwise trackEvent would add each event back into
        // the list being iterated, which throws ConcurrentModificationException.
        initialized = true;
        for (String eventName : pendingEvents) {
            trackEvent(eventName);
        }
        pendingEvents.clear();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }
}
