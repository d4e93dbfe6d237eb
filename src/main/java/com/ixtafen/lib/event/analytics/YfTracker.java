/*
 * Front end for YF data acquisition. Each call goes to SdkX when it is available. Otherwise,
 * before a successful init, it is buffered as long as the config allows event init. After that it
 * goes straight to YFDataAgent. The init success callback marks the tracker ready, replays the
 * buffered events and user property maps through the same public methods, then empties the
 * buffers.
 */
package com.ixtafen.lib.event.analytics;

import android.app.Activity;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YfTracker {
    /**
     * Events keep their arrival order. The three maps are merged with putAll, so a later value for
     * the same key replaces the earlier one before replay.
     */
    private static List<PendingEvent> pendingEvents = new ArrayList<>();
    private static Map<String, Object> pendingUserSet = new HashMap<>();
    private static Map<String, Object> pendingUserSetOnce = new HashMap<>();
    private static Map<String, Object> pendingUserAdd = new HashMap<>();

    /**
     * Set only in onInitSuccess. After a failed init, calls keep being buffered while canInitEvent
     * holds.
     */
    private static boolean initialized = false;

    /**
     * 上报属性(保持原数据不变，有的话就忽略)<br>
     *
     * @param properties 属性
     */
    public static void trackUserSetOnce(Map<String, Object> properties) {
        // With SdkX available, each entry becomes a separate setUserProperty call, the same call
        // trackUserSet makes.
        if (SdkAvailability.isSdkXAvailable()) {
            for (String key : properties.keySet()) {
                SdkxTracker.setUserProperty(key, properties.get(key));
            }
        } else if (!initialized && IxtafenSdk2.getConfig().canInitEvent()) {
            pendingUserSetOnce.putAll(properties);
        } else {
            YFDataAgent.trackUserSetOnce(properties);
        }
    }

    /**
     * 累加当前用户的数值型属性
     *
     * @param properties 属性k-v
     */
    public static void trackUserAdd(Map<String, Object> properties) {
        // There is no SdkX branch here. With SdkX available, additions are still buffered or sent
        // to YFDataAgent.
        if (!initialized && IxtafenSdk2.getConfig().canInitEvent()) {
            pendingUserAdd.putAll(properties);
        } else {
            YFDataAgent.trackUserAdd(properties);
        }
    }

    /**
     * 普通事件上报
     *
     * @param eventName 事件名称
     * @param parameters   属性 k-v
     */
    public static void trackEvent(String eventName, Map<String, Object> parameters) {
        if (SdkAvailability.isSdkXAvailable()) {
            SdkxTracker.trackEvent(eventName, parameters);
        } else if (!initialized && IxtafenSdk2.getConfig().canInitEvent()) {
            // The parameters map is stored by reference, so changes the caller makes before init
            // are what gets replayed.
            pendingEvents.add(new PendingEvent(eventName, parameters));
        } else {
            YFDataAgent.trackEvents(eventName, parameters);
        }
    }

    public static void init(Activity context, boolean debug) {
        YFDataAgent.setLogSwitch(debug);
        YFDataAgent.init(context, new AcquInitCallBack() {
            @Override
            public void onInitFailed(String s) {
                IxtafenLog.logSdkError("【一帆埋点】初始化失败");
            }

            @Override
            public void onInitSuccess() {
                // Set before the replay so the replayed calls are sent rather than buffered again
                // into the collections being iterated.
                initialized = true;
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
                for (PendingEvent pendingEvent : pendingEvents) {
                    trackEvent(pendingEvent.eventName, pendingEvent.parameters);
                }
                // The three user maps are replayed even when empty, in the order set, add,
                // set-once.
                trackUserSet(pendingUserSet);
                trackUserAdd(pendingUserAdd);
                trackUserSetOnce(pendingUserSetOnce);
                pendingEvents.clear();
                pendingUserSet.clear();
                pendingUserAdd.clear();
                pendingUserSetOnce.clear();
            }
        });
    }

    /**
     * 设置当前用户的属性
     *
     * @param properties 属性k-v
     */
    public static void trackUserSet(Map<String, Object> properties) {
        if (SdkAvailability.isSdkXAvailable()) {
            for (String key : properties.keySet()) {
                SdkxTracker.setUserProperty(key, properties.get(key));
            }
        } else if (!initialized && IxtafenSdk2.getConfig().canInitEvent()) {
            pendingUserSet.putAll(properties);
        } else {
            YFDataAgent.trackUserSet(properties);
        }
    }

    private static class PendingEvent {
        public String eventName;
        public Map<String, Object> parameters;

        PendingEvent(String eventName, Map<String, Object> parameters) {
            this.eventName = eventName;
            this.parameters = parameters;
        }
    }
}
