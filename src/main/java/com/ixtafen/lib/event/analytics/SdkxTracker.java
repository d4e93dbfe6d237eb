/*
 * Routes calls to the SdkX instance. Adjust events go to the ADJUST endpoint with no properties.
 * User properties and ordinary events go to the YF endpoint.
 */
package com.ixtafen.lib.event.analytics;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

import java.util.Map;

public class SdkxTracker {

    public static void trackAdjustEvent(String eventName) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, eventName, null);
    }

    public static void setUserProperty(String key, Object obj) {
        SdkxKt.getSdkX().setUserProperty(EventEndPoint.YF, key, obj);
    }

    public static void trackEvent(String eventName, Map<String, Object> properties) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.YF, eventName, properties);
    }
}
