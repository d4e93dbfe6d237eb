// Stand-in for com.applovin.mediation.ads.MaxInterstitialAd (AppLovin MAX SDK, not served by a
// registry): loads once the SDK is initialised, then shows the placeholder screen (StandInAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends StandInAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
