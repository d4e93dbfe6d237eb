/*
 * Shows the AppLovin mediation debugger through the SDK instance obtained from the given context.
 */
package com.ixtafen.lib.ui.console.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class MediationDebugger {
  public static void openMediationDebugger(Context context) {
    AppLovinSdk.getInstance(context).showMediationDebugger();
  }
}
