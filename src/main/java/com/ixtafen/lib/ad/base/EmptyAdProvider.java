/*
 * An ad controller that loads and shows nothing, usable wherever a BaseAdController is required
 * but no ad platform is wired in. Every readiness check and every show or load call returns false,
 * banner height is zero, and the lifecycle and hide calls are no-ops, so a caller sees every ad
 * type as unavailable.
 */
package com.ixtafen.lib.ad.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.ad.settings.AdConfigs;

/**
 * 空广告提供者
 */
public class EmptyAdProvider extends BaseAdController {
    @Override
    public String getName() {
        // Fixed label identifying this provider.
        return "EmptyAd";
    }

    @Override
    public AdConfigs getAdCache() {
        // Builds a new empty AdConfigs on each call, so getTypeConfig on it returns null for every
        // ad type and nothing is kept between calls.
        return new AdConfigs();
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public int getBannerHeight(Context context) {
        // Zero height means a layout that sizes itself from this reserves no space for a banner.
        return 0;
    }

    @Override
    public void hideBanner(Context context, ViewGroup adContainer) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public boolean isVideoReady(Context context) {
        return false;
    }

    @Override
    public boolean isInterstitialVideoReady(Context context) {
        return false;
    }

    @Override
    public boolean startLoad(Context context, String adType) {
        // Reports that no load was started, whatever the ad type.
        return false;
    }

    @Override
    public boolean isSplashReady(Context context) {
        return false;
    }

    @Override
    public boolean isBannerReady(Context context) {
        return false;
    }

    @Override
    public boolean showVideo(Context context, SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean isInterstitialReady(Context context) {
        return false;
    }

    @Override
    public boolean showInterstitial(Context context, SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public void hideNativeAd(Context context, SceneInfo sceneInfo) {
    }

    @Override
    public boolean showNativeAd(Context context, ViewGroup adContainer, SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean showSplashAd(Context context, ViewGroup adContainer, SceneInfo sceneInfo) {
        // Like the other show methods, it leaves adContainer untouched and returns false.
        return false;
    }

    @Override
    public boolean showBannerAd(Context context, ViewGroup adContainer, SceneInfo sceneInfo) {
        return false;
    }
}
