// Stand-in for the Adjust OAID plugin (com.adjust.sdk:adjust-android-oaid, not served here): turns
// OAID reading on for the Adjust stand-in; recorded in Adjust.CALLS.
package com.adjust.sdk.oaid;

import com.adjust.sdk.Adjust;

public class AdjustOaid {
    public static void readOaid() {
        Adjust.CALLS.add("readOaid");
    }
}
