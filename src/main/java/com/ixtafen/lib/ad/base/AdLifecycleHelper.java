/*
 * Static lifecycle hooks for an ad adapter whose bodies do nothing: attachContext hands back the
 * given context unchanged, and the start and stop notifications are empty.
 */
package com.ixtafen.lib.ad.base;

import android.app.Activity;
import android.content.Context;

import com.ixtafen.lib.ad.adapter.AdAdapter;

public final class AdLifecycleHelper {
    public static Context attachContext(AdAdapter adListener, Context context, Activity activity) {
        return context;
    }

    public static void notifyStart(AdAdapter adListener, Activity activity) {
    }

    public static void notifyStop(AdAdapter adListener, Activity activity) {
    }
}
