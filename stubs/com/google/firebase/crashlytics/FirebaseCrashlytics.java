// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
// only the members the project calls. Nothing is sent anywhere: each call is recorded in CALLS
// (one readable line per call) so that a run can print it.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        CALLS.add("setCrashlyticsCollectionEnabled " + enabled);
    }

    public void recordException(Throwable throwable) {
        CALLS.add("recordException " + throwable + (collectionEnabled ? "" : " (collection off)"));
    }
}
