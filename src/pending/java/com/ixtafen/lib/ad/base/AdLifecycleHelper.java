package com.ixtafen.lib.ad.base;

import android.app.Activity;
import android.content.Context;

public final class AdLifecycleHelper {
    /**
     * Returns the given context unchanged and ignores the activity; both notify hooks do nothing.
     */
    public static Context attachContext(AdListener adListener, Context context, Activity activity) {
        return context;
    }

    public static void notifyStart(AdListener adListener, Activity activity) {
    }

    public static void notifyStop(AdListener adListener, Activity activity) {
    }
}
