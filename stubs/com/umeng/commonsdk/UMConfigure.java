// Stand-in for Umeng's common SDK configuration (com.umeng.umsdk:common, not served here): only the
// members the project calls. Nothing is sent anywhere: each call is recorded in CALLS so that a run
// can print it.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void setLogEnabled(boolean enabled) {
        CALLS.add("setLogEnabled " + enabled);
    }

    public static void preInit(Context context, String key, String chan) {
        CALLS.add("preInit " + key + " " + chan);
    }

    public static void init(Context context, String key, String chan, int deviceType, String pushSecret) {
        CALLS.add("init " + key + " " + chan + " " + deviceType);
    }
}
