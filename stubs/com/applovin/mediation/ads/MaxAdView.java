// Stand-in for com.applovin.mediation.ads.MaxAdView (AppLovin MAX SDK, not served by a
// registry): a banner view; once the SDK is initialised, loadAd fills it with a placeholder
// banner (a tap is a click) and reports loaded, displayed and the revenue.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(0xFF263238);
        setOnClickListener(v -> {
            if (listener != null && getChildCount() > 0) listener.onAdClicked(ad());
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extras.get(key);
    }

    /**
     * Only sets a flag; nothing here reloads the banner, whereas the SDK refreshes it on a timer.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    public void loadAd() {
        // No ad is fetched: once the SDK is initialised, the load always succeeds with a
        // placeholder, whereas the SDK's request can fail, for example with no fill.
        StandInAd.MAIN.post(() -> {
            if (destroyed) return;
            if (!AppLovinSdk.isSdkInitialized()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, StandInAd.error(-5001, "SDK not initialized"));
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            MaxAd ad = ad();
            if (listener != null) {
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        autoRefresh = false;
        removeAllViews();
    }

    private MaxAd ad() {
        return StandInAd.ad(adUnitId, MaxAdFormat.BANNER);
    }
}
