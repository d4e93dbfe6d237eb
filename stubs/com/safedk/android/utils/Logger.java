// Stand-in for com.safedk.android.utils.Logger (AppLovin SafeDK's instrumentation logger, not served
// by a registry): d writes the line to Logcat under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
