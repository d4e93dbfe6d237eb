// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served here): only the members
// the project calls. Nothing is sent anywhere: the SDK starts with onCreate (its attribution
// listener is told of an organic install at once), and each call is recorded in CALLS (one
// readable line per call) so that a run can print what the app handed to Adjust.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        CALLS.add("onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        if (adjustConfig.attributionListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.trackerName = "Organic";
            adjustConfig.attributionListener.onAttributionChanged(attribution);
        }
    }

    public static void trackEvent(AdjustEvent event) {
        CALLS.add("trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        CALLS.add("trackAdRevenue " + adRevenue);
    }

    public static void onResume() {
        CALLS.add("onResume");
    }

    public static void onPause() {
        CALLS.add("onPause");
    }

    /** The device id, known once the SDK has started. */
    public static String getAdid() {
        return config == null ? null : adid;
    }

    public static String getSdkVersion() {
        return "android4.38.0";
    }
}
