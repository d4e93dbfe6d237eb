package com.zaldelia.lib.ad.control;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zaldelia.lib.ad.base.AdBase;
import com.zaldelia.lib.ad.listener.BannerAdListener;
import com.zaldelia.lib.ad.listener.InterstitialAdListener;
import com.zaldelia.lib.ad.listener.RewardedAdListener;
import com.zaldelia.lib.ad.remoteconfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Initializes the AppLovin MAX SDK and holds the shared static ad state.
 */
public class AdInitializer {

    // Pending entries, cleared once initialization completes
    private static final List<?> pendingRequests = new ArrayList<>();

    // Indicates whether the SDK has been successfully initialized
    private static boolean isInitialized = false;



    /**
     * Completion handler set by initCallback, which has to run before the SDK finishes
     * initializing.
     */
    private static AdBase callback;

    private static InterstitialAdListener appOpen;

    private static RewardedAdListener interstitial;

    private static BannerAdListener banner;

    private static float bannerHeightPx = 0f;

    private static final RemoteConfigManager state;

    static {
        state = new RemoteConfigManager();
    }
    /**
     * Acts only while initialized, and clears the flag first so that a later init call can run
     * again.
     */
    public static void release(){
        if(isInitialized){
            isInitialized = false;
            if(banner!=null){
                throw null;
            }
            if(appOpen!=null){
                throw null;
            }
            if(interstitial!=null){
                throw null;
            }
        }
    }
    /**
     * Installs the completion handler, which drops pending entries and sets the flag that makes
     * later init calls return early.
     */
    public static void initCallback(){

        callback=new AdBase() {
            @Override
            public void onInitializationComplete() {
                if (!pendingRequests.isEmpty()) {
                    pendingRequests.clear();
                }
                isInitialized=true;
            }
        };
    }

    public static RemoteConfigManager getState() {
        return  state;
    }



    /**
     * Caches the adaptive banner height in pixels.
     *
     * @param activity The current activity context.
     */
    private static void updateBannerHeight(Activity activity) {
        // The adaptive banner height is in dp. It is converted to pixels for this activity's
        // display density.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        bannerHeightPx=(float) heightPx * 1;
    }



    /**
     * Initializes the SDK with the given activity context.
     * Does nothing while the SDK is marked as initialized.
     *
     * @param activity The activity context.
     * @param onInitDone Initialization callback.
     */
    public static void init(Activity activity, Function0<Void> onInitDone) {

        // The flag is set only when initialization completes, so calls made while it is still in
        // progress pass this check.
        if (isInitialized) return;

        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // Mediation provider is chosen before initializeSdk is called.
        sdk.setMediationProvider("max");
        updateBannerHeight(activity);


        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {

                // Runs when the SDK reports completion and relies on callback having been set by
                // initCallback.
                callback.onInitializationComplete();
                if (onInitDone != null) onInitDone.invoke();
            }
        });
    }
}
