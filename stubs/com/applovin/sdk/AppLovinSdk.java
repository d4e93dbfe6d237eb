// Stand-in for the AppLovin MAX SDK's AppLovinSdk (vendor SDK, not served by a registry here): a plain
// stand-in with one instance per app; showMediationDebugger only records that it was asked for
// (DEBUGGER_SHOWN counts the calls), since there is no mediation to show.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    public static int DEBUGGER_SHOWN;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void showMediationDebugger() {
        DEBUGGER_SHOWN++;
    }
}
