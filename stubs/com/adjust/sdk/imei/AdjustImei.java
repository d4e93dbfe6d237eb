// Stand-in for the Adjust IMEI plugin (com.adjust.sdk:adjust-android-imei, not served here): turns
// IMEI reading on for the Adjust stand-in; recorded in Adjust.CALLS.
package com.adjust.sdk.imei;

import com.adjust.sdk.Adjust;

public class AdjustImei {
    public static void readImei() {
        Adjust.CALLS.add("readImei");
    }
}
