/*
 * Opens the Google Mobile Ads ad inspector for the given context, and its closed callback ignores
 * any error it receives.
 */
package com.ixtafen.lib.ui.console.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

public class AdMobInspector {
  public static void openAdInspector(Context context) {
    MobileAds.openAdInspector(context, error -> { });
  }
}
