package com.ixtafen.lib.ad.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ixtafen.lib.ad.AdCallback;
import com.ixtafen.lib.ad.AdLoadListener;
import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 统一的广告平台接口
 */
public interface AdListener<T> {
    /**
     * Contract every ad platform implements. T is the ad object type carried by AdCallback, so
     * loadAd, tryLoad, showBanner and callback registration all share it.
     */
    void init(Application application);

    void preload(Context context, SceneInfo sceneInfo);
    void requestLoad(Context context, @AdType String adType, AdLoadListener loadListener);
    boolean loadAd(Context context, SceneInfo sceneInfo, AdCallback<T> adListener);
    boolean tryLoad(Context context, SceneInfo sceneInfo, AdCallback<T> adListener);

    boolean showSplash(Context context, ViewGroup adContainer, SceneInfo sceneInfo);
    boolean showBanner(Context context, ViewGroup adContainer, SceneInfo sceneInfo, AdCallback<T> adListener);
    boolean showNative(Context context, ViewGroup adContainer, SceneInfo sceneInfo);

    boolean isEnabled();
    boolean isInstalled(Context context);
    boolean canShow(Context context);
    boolean isAvailable(Context context);
    boolean canLoad(Context context);
    boolean isInitialized(Context context);

    void setCallback(AdCallback<T> adListener);
    void removeCallback(AdCallback<T> adListener);

    String getName();
    int getPriority(Context context);

    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onDestroy(Activity activity);
    Context wrapContext(Context context, Activity activity);

    void recordImpression(Context context, SceneInfo sceneInfo);
}
