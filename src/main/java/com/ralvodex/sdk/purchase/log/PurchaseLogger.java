package com.ralvodex.sdk.purchase.log;

import android.util.Log;

/**
 * Logcat output of the purchase SDK, under the caller's tag.
 */
public class PurchaseLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
