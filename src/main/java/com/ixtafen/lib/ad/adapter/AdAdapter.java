/*
 * Declares what each ad platform adapter supplies: init, loading per AdType string, show calls per
 * format that return whether the ad was shown, readiness checks, listener registration and
 * activity lifecycle hooks. onPause, onResume and wrapContext have defaults that hand the adapter
 * and activity to AdLifecycleHelper, so an implementation gets that behaviour unless it overrides
 * them.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ixtafen.lib.ad.AdListener;
import com.ixtafen.lib.ad.AdLoadListener;
import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.base.AdLifecycleHelper;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 统一的广告平台接口
 */
public interface AdAdapter<T> {
    /**
     * Contract every ad platform implements. T is the ad object type carried by AdCallback, so
     * showVideo, showInterstitial, showSplash and callback registration all share it.
     */
    void init(Application application);

    void hideNative(Context context, SceneInfo sceneInfo);
    /**
     * adType should be one of the AdType constants; the annotation is source-only, so nothing
     * checks the string at run time.
     */
    void loadAd(Context context, @AdType String adType, AdLoadListener loadListener);
    boolean showVideo(Context context, SceneInfo sceneInfo, AdListener<T> adListener);
    boolean showInterstitial(Context context, SceneInfo sceneInfo, AdListener<T> adListener);

    /**
     * Banner, splash and native show into a container the caller supplies; video and interstitial
     * take none.
     */
    boolean showBanner(Context context, ViewGroup adContainer, SceneInfo sceneInfo);
    boolean showSplash(Context context, ViewGroup adContainer, SceneInfo sceneInfo, AdListener<T> adListener);
    boolean showNative(Context context, ViewGroup adContainer, SceneInfo sceneInfo);

    boolean isInit();
    boolean hasInterstitial(Context context);
    boolean hasVideo(Context context);
    boolean hasBanner(Context context);
    boolean hasSplash(Context context);
    boolean hasInterstitialVideo(Context context);

    void addAdListener(AdListener<T> adListener);
    void removeAdListener(AdListener<T> adListener);

    String getName();
    int getBannerHeight(Context context);

    void onCreate(Activity activity);
    /**
     * Pause maps to the helper's stop notice and resume to its start notice.
     */
    default void onPause(Activity activity) {
        AdLifecycleHelper.notifyStop(this, activity);
    }
    default void onResume(Activity activity) {
        AdLifecycleHelper.notifyStart(this, activity);
    }
    void onDestroy(Activity activity);
    default Context wrapContext(Context context, Activity activity) {
        return AdLifecycleHelper.attachContext(this, context, activity);
    }

    void hideBanner(Context context, SceneInfo sceneInfo);
}
