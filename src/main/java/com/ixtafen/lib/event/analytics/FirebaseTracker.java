/*
 * Thin static wrappers that send events and user properties to the FirebaseAnalytics instance for
 * the given context.
 */
package com.ixtafen.lib.event.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    @SuppressLint("MissingPermission")
    public static void logEvent(Context context, String event,
                                Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    @SuppressLint("MissingPermission")
    public static void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
