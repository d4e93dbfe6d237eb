// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here): only the
// members the project calls. Nothing is sent anywhere: each call is recorded in CALLS (one readable
// line per call) so that a run can print what the app handed to Firebase.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        CALLS.add("logEvent " + name + " " + describe(params));
    }

    public void setDefaultEventParameters(Bundle parameters) {
        CALLS.add("setDefaultEventParameters " + describe(parameters));
    }

    public void setUserProperty(String name, String value) {
        CALLS.add("setUserProperty " + name + "=" + value);
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) return "{}";
        Map<String, Object> map = new java.util.TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map.toString();
    }
}
