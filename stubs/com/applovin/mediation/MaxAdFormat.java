// Stand-in for com.applovin.mediation.MaxAdFormat (AppLovin MAX SDK, not served by a registry):
// ad formats; the banner's adaptive size is the screen width (dp) by 50 dp, 90 dp on screens at
// least 728 dp wide.
package com.applovin.mediation;

import android.content.Context;
import android.content.res.Configuration;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int widthDp = config.screenWidthDp;
        return new AppLovinSdkUtils.Size(widthDp, widthDp >= 728 ? 90 : 50);
    }
}
