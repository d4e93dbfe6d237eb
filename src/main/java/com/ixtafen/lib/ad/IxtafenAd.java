/*
 * Static facade that forwards ad requests to one swappable AdAdapter, whose calls are each logged
 * with the adapter's name. Show calls first ask an optional IAdController policy and may refuse
 * before the adapter is touched. Splash, banner, interstitial and video shows then query
 * availability and may post an "ad_call" message before showing. init picks the adapter from
 * loaded config, but only while the placeholder adapter is still installed, then initializes it
 * once. The adapter, controller and one-shot interstitial skip flag are static state shared by
 * every caller.
 */
package com.ixtafen.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ixtafen.lib.ad.adapter.AdAdapter;
import com.ixtafen.lib.ad.base.EmptyAdProvider;
import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.ad.manager.AdConfigReader;
import com.ixtafen.lib.ad.policy.PolicyInitializer;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.MessageBus;
import com.ixtafen.lib.message.MessageData;
import com.ixtafen.lib.message.MessageKeys;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public class IxtafenAd {

    /**
     * Starts as the EmptyAdProvider placeholder. initAdapter replaces it only while it is still
     * that placeholder, so an adapter set through setAdAdapter before init is kept. Each facade
     * call reads this field at the moment it runs.
     */
    private static AdAdapter<AdInfo> adAdapter = new EmptyAdProvider();
    /**
     * Optional policy. While it is null, the show and canShowAd methods skip policy checks and go
     * straight to the adapter.
     */
    private static IAdController adController;
    /**
     * Its per-type flags, together with the global auto-event switch, decide whether a show call
     * posts an "ad_call" message.
     */
    private static final EventOLConfig eventConfig = new EventOLConfig();
    /**
     * Guards init so only the first call does any work. The debug status service also reads it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static final AdConfig2 config = new AdConfig2();
    public static AdConfig2 getConfig() {
        return config;
    }

    /**
     * An adapter set after init does not go through init(application) or receive the
     * NoOpAdListener here. Listeners added earlier stay registered on the previous adapter object.
     */
    public static void setAdAdapter(AdAdapter<AdInfo> adAdapter) {
        IxtafenAd.adAdapter = adAdapter;
    }
    public static IAdController getAdController() {
        return adController;
    }

    public static void setAdController(IAdController adController) {
        IxtafenAd.adController = adController;
    }

    private static long initTime = 0;
    /**
     * One-shot flag set by skipInterstitialOnce. showInterstitial clears it only in its refusal
     * branch, which needs a non-null controller and a scene that is not mustBe.
     */
    private static boolean skipInterstitial = false;

    /**
     * Returns whatever the current adapter builds from the given context and activity.
     */
    public static Context attachBaseContext(Context context, Activity activity){
        return adAdapter.wrapContext(context, activity);
    }

    /**
     * Asks the adapter, not the initialized flag, so the answer comes from the adapter's own
     * state.
     */
    public static boolean isInit(){
        return adAdapter.isInit();
    }

    public static void skipInterstitialOnce() {
        skipInterstitial = true;
    }

    /**
     * Order matters. The guard runs first, the core SDK is initialized before the config is read,
     * and the adapter is chosen before its name is logged and its init runs. The console service
     * is registered only in debug builds.
     */
    public static void init(Application application){
        // getAndSet returns the previous value, so the first caller sees false and proceeds while
        // later callers see true and return. The flag stays true even if a later step throws.
        if (initialized.getAndSet(true)) return;
        initTime = System.currentTimeMillis();
        IxtafenSdk2.init(application);
        initAdapter(application);
        IxtafenLog.logSdkInfo("【广告】初始化成功:" + adAdapter.getName());
        adAdapter.init(application);
        adAdapter.addAdListener(new NoOpAdListener());
        if (IxtafenSdk2.isDebug()) {
            IxtafenConsole.registerService("ad", new AdStatusService());
        }
    }

    /**
     * Loads the class by name and calls its no-arg constructor. Any of the three caught exceptions
     * is printed and yields null, which initAdapter treats as a reason to keep the current
     * adapter.
     */
    private static AdAdapter<AdInfo> createAdapter(String className) {
        AdAdapter<AdInfo> adapter = null;
        try {
            Class<?> aClass = Class.forName(className);
            adapter = (AdAdapter<AdInfo>) aClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    public static int getBannerHeight(Context context) {
        return adAdapter.getBannerHeight(context);
    }

    public static void addAdListener(final AdListener<AdInfo> adListener) {
        adAdapter.addAdListener(adListener);
    }

    public static void removeAdListener(AdListener<AdInfo> adListener) {
        adAdapter.removeAdListener(adListener);
    }

    /**
     * Forwards to the adapter, which decides when and how adLoadListener.onResult is called.
     */
    public static void loadAd(Context context, @AdType String adType, AdLoadListener adLoadListener) {
        adAdapter.loadAd(context, adType, adLoadListener);
    }

    public static void onCreate(Activity activity){
        adAdapter.onCreate(activity);
    }

    public static void onPause(Activity activity){
        adAdapter.onPause(activity);
    }

    public static void onDestroy(Activity activity){
        adAdapter.onDestroy(activity);
    }

    public static void onResume(Activity activity){
        adAdapter.onResume(activity);
    }

    /**
     * The adapter is swapped only when config is loaded, the placeholder is still installed, a
     * class name is present and reflection succeeds. In any other case the current adapter stays.
     */
    private static void initAdapter(Application app){
        AdConfigReader.loadConfig(app);
        if (AdConfigReader.isConfigLoaded() && adAdapter instanceof EmptyAdProvider){
            String adClazz = AdConfigReader.getAdClazz();
            if (adClazz != null) {
                AdAdapter<AdInfo> created = createAdapter(adClazz);
                if (created != null) adAdapter = created;
            }
        }
    }

    /**
     * Builds the debug console status by checks in order: no real adapter gives state 2, then not
     * initialized gives 2 or 4 depending on privacy and region, then the controller's check and
     * explanation give 1, 4 or 2, and no controller gives 4.
     */
    private static class AdStatusService implements ServiceImp {

        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("广告服务");
            // This is checked before initialization, so a missing adapter is reported even before
            // init runs.
            if (adAdapter == null || adAdapter instanceof EmptyAdProvider) {
                serviceStatus.setContent("无广告");
                serviceStatus.setTip("没有设置广告适配器，请检查");
                serviceStatus.setState(2);
            } else if (!initialized.get()) {
                // Once privacy is agreed the missing init is state 2. Otherwise the state is 4,
                // and only the tip differs by region.
                if (IxtafenSdk2.isPrivacyAgreed()) {
                    serviceStatus.setTip("没有初始化广告");
                    serviceStatus.setState(2);
                } else if (IxtafenSdk2.isInChina()) {
                    serviceStatus.setTip("没有同意隐私协议");
                    serviceStatus.setState(4);
                } else {
                    serviceStatus.setTip("没有初始化广告");
                    serviceStatus.setState(4);
                }
            } else if (adController != null) {
                // The explanation becomes the content in both branches, but only a passing check
                // with a non-null explanation reaches state 1.
                if (adController.onCheck()) {
                    String explain = adController.onGetExplain();
                    if (explain != null) {
                        serviceStatus.setContent(explain);
                        serviceStatus.setState(1);
                    } else {
                        serviceStatus.setTip("广告策略为空");
                        serviceStatus.setState(4);
                    }
                } else {
                    String explain = adController.onGetExplain();
                    if (explain != null) {
                        serviceStatus.setContent(explain);
                    }
                    serviceStatus.setTip("有的广告被关闭了，请检查");
                    serviceStatus.setState(2);
                }
            } else {
                serviceStatus.setTip("没有设置广告策略");
                serviceStatus.setState(4);
            }
            return serviceStatus;
        }
    }

    @SuppressWarnings("EmptyMethod")
    public static void agreePrivacy(Application application) {

    }

    public static void hideNative(Context context, SceneInfo sceneInfo) {
        adAdapter.hideNative(context, sceneInfo);
    }
    /**
     * Queries the adapter and logs the answer with the adapter name before returning it.
     */
    public static boolean hasInterstitial(Context context){
        boolean hasInterstitial = adAdapter.hasInterstitial(context);
        IxtafenLog.logAdInfo("【hasInterstitial】" + adAdapter.getName() + ":" + hasInterstitial);
        return hasInterstitial;
    }
    public static boolean hasVideo(Context context){
        boolean hasVideo = adAdapter.hasVideo(context);
        IxtafenLog.logAdInfo("【hasVideo】" + adAdapter.getName() + ":" + hasVideo);
        return hasVideo;
    }

    public static boolean hasBanner(Context context){
        boolean hasBanner = adAdapter.hasBanner(context);
        IxtafenLog.logAdInfo("【hasBanner】" + adAdapter.getName() + ":" + hasBanner);
        return hasBanner;
    }

    public static boolean hasAd(Context context, @AdType String adType) {
        // Native and unknown types are reported as available
        boolean hasAd = true;
        // A String switch compares with equals, so a null adType throws NullPointerException here.
        switch (adType) {
            case "splash":
                hasAd = adAdapter.hasSplash(context);
                break;
            case "banner":
                hasAd = adAdapter.hasBanner(context);
                break;
            case "interstitial":
                hasAd = adAdapter.hasInterstitial(context);
                break;
            case "interstitial_video":
                hasAd = adAdapter.hasInterstitialVideo(context);
                break;
            case "video":
                hasAd = adAdapter.hasVideo(context);
                break;
            default:
                break;
        }
        IxtafenLog.logAdInfo("【has" + adType + "】" + adAdapter.getName() + ":" + hasAd);
        return hasAd;
    }

    public static boolean canShowAd(Context context, @AdType String adType) {
        return canShowAd(context, adType, new SceneInfo());
    }

    /**
     * The policy step is skipped for a mustBe scene or when no controller is set. A refusal
     * returns false without asking the adapter, and otherwise the result is hasAd. Example:
     * "native" with an approving controller falls to hasAd's default and returns true. An unknown
     * type leaves canShow true.
     */
    public static boolean canShowAd(Context context, @AdType String adType, SceneInfo sceneInfo) {
        if (!sceneInfo.isMustBe() && adController != null) {
            boolean canShow = true;
            switch (adType) {
                case "splash":
                    canShow = adController.canShowSplash(sceneInfo);
                    break;
                case "banner":
                    canShow = adController.canShowBanner(sceneInfo);
                    break;
                case "interstitial":
                    canShow = adController.canShowInterstitial(sceneInfo);
                    break;
                case "interstitial_video":
                    canShow = adController.canShowInterstitialVideo(sceneInfo);
                    break;
                case "video":
                    canShow = adController.canShowVideo(sceneInfo);
                    break;
                case "native":
                    canShow = adController.canShowNative(sceneInfo);
                    break;
                default:
                    break;
            }
            if (!canShow) return false;
        }
        return hasAd(context, adType);
    }



    public static boolean showSplash(Context context, ViewGroup container, SplashListener<AdInfo> listener) {
        return showSplash(context, new SceneInfo(), container, listener);
    }

    /**
     * Unlike canShowAd, this does not consult mustBe, so a set controller can refuse any scene.
     * The availability answer is taken before showing so the event records it even when the show
     * then fails.
     */
    public static boolean showSplash(Context context, SceneInfo sceneInfo, ViewGroup container, SplashListener<AdInfo> listener) {
        if (adController != null && !adController.canShowSplash(sceneInfo)) {
            IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasAd = adAdapter.hasSplash(context);
        // Both the global auto-event switch and the splash-specific flag must be on for the
        // message to be posted.
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallSplash) {
            MessageBus.postAd("ad_call", new MessageData.Builder()
                    .put(MessageKeys.sceneId, sceneInfo.getSceneId())
                    .put(MessageKeys.adId, sceneInfo.getAdId())
                    .put(MessageKeys.adType, "splash")
                    .put(MessageKeys.hasAd, hasAd)
                    .build());
        }
        boolean b = adAdapter.showSplash(context, container, sceneInfo, new AdListener<AdInfo>() {

        });
        IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":" + b);
        return b;
    }

    public static boolean showNative(Context context, ViewGroup container, String pos) {
        // pos becomes the adId of an otherwise default scene.
        return showNative(context, new SceneInfo.Builder().setAdId(pos).build(), container);
    }
    public static boolean showNative(Context context, SceneInfo sceneInfo, ViewGroup container) {
        if (adController != null && !adController.canShowNative(sceneInfo)) {
            IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean b = adAdapter.showNative(context, container, sceneInfo);
        IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":" + b);
        return b;
    }

    public static boolean showBanner(Context context, ViewGroup container) {
        return showBanner(context, new SceneInfo(), container);
    }

    /**
     * Same sequence as showSplash: policy, then availability, then the optional "ad_call" event,
     * then the adapter's show result.
     */
    public static boolean showBanner(Context context, SceneInfo sceneInfo, ViewGroup container) {
        if (adController != null && !adController.canShowBanner(sceneInfo)) {
            IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasAd = adAdapter.hasBanner(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallBanner) {
            MessageBus.postAd("ad_call", new MessageData.Builder()
                    .put(MessageKeys.sceneId, sceneInfo.getSceneId())
                    .put(MessageKeys.adId, sceneInfo.getAdId())
                    .put(MessageKeys.adType, "banner")
                    .put(MessageKeys.hasAd, hasAd)
                    .build());
        }
        boolean b = adAdapter.showBanner(context, container, sceneInfo);
        IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":" + b);
        return b;
    }

    public static void hideBanner(Context context) {
        hideBanner(context, new SceneInfo());
    }

    /**
     * Logs after the adapter call, so the log line appears only if hideBanner returns normally.
     */
    public static void hideBanner(Context context, SceneInfo sceneInfo) {
        adAdapter.hideBanner(context, sceneInfo);
        IxtafenLog.logAdInfo("【hideBanner】" + adAdapter.getName());
    }


    public static boolean showInterstitial(Context context) {
        return showInterstitial(context, EmptyInterstitialCallback.INSTANCE);
    }



    public static boolean showInterstitial(Context context, SceneInfo sceneInfo) {
        return showInterstitial(context, sceneInfo, DefaultInterstitialCallback.INSTANCE);
    }

    public static boolean showInterstitial(Context context, AdCallback<AdInfo> callback) {
        return showInterstitial(context, new SceneInfo(), callback);
    }

    public static boolean showInterstitial(Context context, SceneInfo sceneInfo, AdCallback<AdInfo> callback) {
        // A local copy makes the null check and the canShowInterstitial call use the same
        // controller even if setAdController runs in between.
        IAdController controller = adController;
        // Refuses only when the scene is not mustBe, a controller exists, and either the policy
        // says no or the skip flag is set. Example: a mustBe scene with the flag set goes on to
        // show, and the flag stays set for the next call.
        if (!sceneInfo.isMustBe() && controller != null && (!controller.canShowInterstitial(sceneInfo) || skipInterstitial)) {
            if (skipInterstitial) {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:跳过一次插屏");
            } else {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            }
            // Clearing here makes the skip one-shot: after one refused call, the next call is
            // judged by the policy alone.
            skipInterstitial = false;
            return false;
        }
        boolean hasAd = adAdapter.hasInterstitial(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallInterstitial) {
            MessageBus.postAd("ad_call", new MessageData.Builder()
                    .put(MessageKeys.sceneId, sceneInfo.getSceneId())
                    .put(MessageKeys.adId, sceneInfo.getAdId())
                    .put(MessageKeys.adType, "interstitial")
                    .put(MessageKeys.hasAd, hasAd)
                    .build());
        }
        boolean b = adAdapter.showInterstitial(context, sceneInfo, new AdListener<AdInfo>() {

        });
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":" + b);
        return b;

    }


    /**
     * pos becomes the adId of an otherwise default scene before delegating to the AdListener
     * overload.
     */
    public static boolean showVideo(Context context, String pos, VideoAdListener<AdInfo> videoAdListener) {
        return showVideo(context, new SceneInfo.Builder().setAdId(pos).build(), new AdListener<AdInfo>() {

        });
    }

    public static boolean showVideo(Context context, SceneInfo sceneInfo, VideoAdListener<AdInfo> videoAdListener) {
        return showVideo(context, sceneInfo, new AdListener<AdInfo>() {

        });
    }

    /**
     * Same gating and event steps as the other shows, but the adapter receives the caller's
     * listener directly.
     */
    public static boolean showVideo(Context context, final SceneInfo sceneInfo, AdListener<AdInfo> videoAdListener) {
        if (adController != null && !adController.canShowVideo(sceneInfo)) {
            IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasAd = adAdapter.hasVideo(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallVideo) {
            MessageBus.postAd("ad_call", new MessageData.Builder()
                    .put(MessageKeys.sceneId, sceneInfo.getSceneId())
                    .put(MessageKeys.adId, sceneInfo.getAdId())
                    .put(MessageKeys.adType, "video")
                    .put(MessageKeys.hasAd, hasAd)
                    .build());
        }
        boolean b = adAdapter.showVideo(context, sceneInfo, videoAdListener);
        IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":" + b);
        // After a failed show, policy setup is triggered only when network auto-checking is
        // configured and the policy feature is available. The method still returns false.
        if (!b && IxtafenSdk2.getConfig().isAutoCheckNetwork() && SdkAvailability.isEwPolicyAvailable()) {
            PolicyInitializer.initPolicy(context);
        }
        return b;
    }

    /**
     * Relies on the empty AdListener defaults. init registers one instance on the adapter.
     */
    private static class NoOpAdListener implements AdListener<AdInfo>{

    }
    /**
     * Mutable settings object returned by getConfig. Its defaults are enabled, 8 retries and a
     * 30-second timeout.
     */
    public static class AdConfig2{
        public boolean enabled = true;

        public int maxRetry = 8;

        public int timeoutSeconds = 30;
    }
}
