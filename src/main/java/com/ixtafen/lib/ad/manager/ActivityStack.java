package com.ixtafen.lib.ad.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, fed by the SDK's lifecycle callbacks: the first one still alive is
 * the home activity, the one last resumed (and not yet paused) is the current one.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity nowActivity;

    public static synchronized void onCreate(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void onResume(Activity activity) {
        nowActivity = activity;
    }

    public static synchronized void onPause(Activity activity) {
        if (nowActivity == activity) {
            nowActivity = null;
        }
    }

    public static synchronized void onStop(Activity activity) {
        if (nowActivity == activity) {
            nowActivity = null;
        }
    }

    public static synchronized void onDestroy(Activity activity) {
        activities.remove(activity);
        if (nowActivity == activity) {
            nowActivity = null;
        }
    }

    public static synchronized Activity getHomeActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }

    public static synchronized Activity getNowActivity() {
        return nowActivity;
    }

    public static String activityId(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }
}
