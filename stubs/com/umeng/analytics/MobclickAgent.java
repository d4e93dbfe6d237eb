// Stand-in for Umeng analytics (com.umeng.umsdk:common, not served here): only the members the
// project calls. Nothing is sent anywhere: each call is recorded in CALLS (one readable line per
// call) so that a run can print what the app handed to Umeng.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        CALLS.add("onEvent " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        CALLS.add("onEventObject " + eventId + " " + (map == null ? "{}" : new TreeMap<>(map)));
    }

    public static void onResume(Context context) {
        CALLS.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        CALLS.add("onKillProcess");
    }
}
