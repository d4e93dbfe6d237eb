// Stand-in for the absent in-house SdkX module (com.ixtafen.sdkx, not in this tree): only the
// members the project calls. Its presence probe (SdkXComponent) is not stood in, so the app takes
// its direct Adjust/Yifan paths; a call made anyway is recorded in CALLS.
package com.ixtafen.sdkx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SdkxKt {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static final SdkX SDK_X = new SdkX();

    public static SdkX getSdkX() {
        return SDK_X;
    }

    public static final class SdkX {
        public void trackEvent(EventEndPoint endPoint, String eventName, Map<String, Object> properties) {
            CALLS.add("trackEvent " + endPoint + " " + eventName + " "
                    + (properties == null ? "{}" : new TreeMap<>(properties)));
        }

        public void setUserProperty(EventEndPoint endPoint, String key, Object value) {
            CALLS.add("setUserProperty " + endPoint + " " + key + "=" + value);
        }
    }
}
