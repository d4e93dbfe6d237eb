// Stand-in for the Yifan data SDK (vendor SDK, not served here): only the members the project calls.
// Nothing is sent anywhere: init reports success at once, and each call is recorded in CALLS (one
// readable line per call) so that a run can print it. User properties are kept in USER_PROPERTIES
// (set replaces a value, set-once keeps the first one).
package com.fineboost.sdk.dataacqu;

import android.content.Context;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class YFDataAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Object> USER_PROPERTIES = Collections.synchronizedMap(new TreeMap<>());

    public static void init(Context context, AcquInitCallBack callBack) {
        CALLS.add("init");
        if (callBack != null) {
            callBack.onInitSuccess();
        }
    }

    public static void setLogSwitch(boolean on) {
        CALLS.add("setLogSwitch " + on);
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        CALLS.add("trackEvents " + eventName + " " + describe(properties));
    }

    public static void trackUserSet(Map<String, Object> properties) {
        CALLS.add("trackUserSet " + describe(properties));
        USER_PROPERTIES.putAll(properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        CALLS.add("trackUserSetOnce " + describe(properties));
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            USER_PROPERTIES.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        CALLS.add("trackUserAdd " + describe(properties));
    }

    public static void onResume() {
        CALLS.add("onResume");
    }

    public static void onPause() {
        CALLS.add("onPause");
    }

    public static void onDestroy() {
        CALLS.add("onDestroy");
    }

    private static String describe(Map<String, Object> map) {
        return map == null ? "{}" : new TreeMap<>(map).toString();
    }
}
