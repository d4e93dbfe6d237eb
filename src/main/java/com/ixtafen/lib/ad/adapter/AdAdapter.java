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
     * loadAd, tryLoad, showBanner and callback registration all share it.
     */
    void init(Application application);

    void preload(Context context, SceneInfo sceneInfo);
    void requestLoad(Context context, @AdType String adType, AdLoadListener loadListener);
    boolean loadAd(Context context, SceneInfo sceneInfo, AdListener<T> adListener);
    boolean tryLoad(Context context, SceneInfo sceneInfo, AdListener<T> adListener);

    boolean showSplash(Context context, ViewGroup adContainer, SceneInfo sceneInfo);
    boolean showBanner(Context context, ViewGroup adContainer, SceneInfo sceneInfo, AdListener<T> adListener);
    boolean showNative(Context context, ViewGroup adContainer, SceneInfo sceneInfo);

    boolean isEnabled();
    boolean isInstalled(Context context);
    boolean canShow(Context context);
    boolean isAvailable(Context context);
    boolean canLoad(Context context);
    boolean isInitialized(Context context);

    void setCallback(AdListener<T> adListener);
    void removeCallback(AdListener<T> adListener);

    String getName();
    int getPriority(Context context);

    void onCreate(Activity activity);
    default void onStart(Activity activity) {
        AdLifecycleHelper.notifyStop(this, activity);
    }
    default void onResume(Activity activity) {
        AdLifecycleHelper.notifyStart(this, activity);
    }
    void onDestroy(Activity activity);
    default Context wrapContext(Context context, Activity activity) {
        return AdLifecycleHelper.attachContext(this, context, activity);
    }

    void recordImpression(Context context, SceneInfo sceneInfo);
}
