// Part of the AppLovin MAX stand-in (not served by a registry): the ad, error and reward objects
// the stand-in's ads hand to their listeners, and the full-screen placeholder that
// MaxInterstitialAd and MaxRewardedAd show: a dialog with an "Ad" panel (a tap is a click) and a
// close button (hides the ad).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdk;

public abstract class StandInAd {
    /**
     * Every impression reports this fixed revenue, whereas the SDK reports each impression's own
     * estimate, which varies.
     */
    static final double REVENUE = 0.002;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String adUnitId;
    final Activity activity;
    final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    boolean ready;
    boolean loading;
    boolean destroyed;
    Dialog dialog;

    StandInAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void loadAd() {
        if (destroyed || ready || loading) return;
        loading = true;
        // No network is used: once the SDK is initialised, the load succeeds on the next main-loop
        // pass, whereas the SDK's request can fail, for example with no fill.
        MAIN.post(() -> {
            loading = false;
            if (destroyed) return;
            if (!AppLovinSdk.isSdkInitialized()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error(-5001, "SDK not initialized"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(ad());
        });
    }

    public void showAd() {
        MaxAd ad = ad();
        if (!isReady() || activity.isFinishing()) {
            if (listener != null) listener.onAdDisplayFailed(ad, error(-23, "Ad not ready"));
            return;
        }
        ready = false;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView panel = new TextView(activity);
        panel.setText("Ad");
        panel.setTextSize(32);
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(0xFF37474F);
        panel.setGravity(Gravity.CENTER);
        panel.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(ad);
        });
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setPadding(32, 16, 32, 16);
        close.setOnClickListener(v -> hide(ad));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        onShown(ad);
    }

    void onShown(MaxAd ad) {
    }

    void beforeHidden(MaxAd ad) {
    }

    private void hide(MaxAd ad) {
        dialog.dismiss();
        dialog = null;
        beforeHidden(ad);
        if (listener != null) listener.onAdHidden(ad);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        if (dialog != null) dialog.dismiss();
    }

    MaxAd ad() {
        return ad(adUnitId, format);
    }

    static MaxAd ad(String adUnitId, MaxAdFormat format) {
        return new MaxAd() {
            public MaxAdFormat getFormat() { return format; }
            public String getAdUnitId() { return adUnitId; }
            // The network name is fixed, whereas the SDK names whichever mediated network served
            // the ad.
            public String getNetworkName() { return "AppLovin"; }
            public String getPlacement() { return null; }
            public double getRevenue() { return REVENUE; }
        };
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public String getAdLoadFailureInfo() { return message; }
        };
    }

    /**
     * This is always one unit labelled "reward", whereas the SDK's reward comes from the ad unit's
     * settings.
     */
    static MaxReward reward() {
        return new MaxReward() {
            public String getLabel() { return "reward"; }
            public int getAmount() { return 1; }
        };
    }
}
