/*
 * Decides per ad type and scene whether an ad may show, using rules parsed lazily from the JSON
 * under the "IxtafenAdConfigB" config key, or the subclass's onGetDefConfig result when that JSON
 * is absent or fails to parse. Every check resolves a per-scene control in CtrlConfig, with
 * "_default" as fallback, and tests its switch; interstitial and interstitial-video checks add a
 * level threshold, a skip counter and a cooldown. onAdShow and onAdClose write into the same
 * control objects, so later checks depend on the order of show, close and check calls.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.Keep;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的一套广告控制策略，可自定义扩展
 */
public abstract class AdControllerB implements IAdController {

    /**
     * Set only after a JSON config parses and initialises; until then each initConfig call reads
     * the JSON again.
     */
    private boolean isInit = false;
    /**
     * Active config: the parsed one, or the same object as mDefConfig.
     */
    private CtrlConfig mConfig;
    /**
     * Default from onGetDefConfig, cached once non-null; if both configs are missing, initConfig
     * returns null and the can-show checks allow the ad.
     */
    private CtrlConfig mDefConfig;

    /**
     * 获取默认配置
     *
     * @return CtrlConfig
     */
    public abstract CtrlConfig onGetDefConfig();

    /**
     * 获取当前场景的关卡数，返回-1表示不限制关卡数
     *
     * @return 关卡数
     */
    public abstract int onGetLevelNum(SceneInfo sceneInfo);

    /**
     * Only triggers config loading; returns true whether or not a config was found.
     */
    @Override
    public boolean onCheck() {
        initConfig();
        return true;
    }

    /**
     * Returns the label when initConfig yields a parsed or default config, and null when neither
     * exists.
     */
    @Override
    public String onGetExplain() {
        if (onCheck()) {
            return initConfig() != null ? "多场景控制策略" : null;
        }
        return initConfig() != null ? "多场景控制策略" : null;
    }

    @Override
    public boolean canCloseBanner() {
        CtrlConfig config = initConfig();
        // A close is offered only with a positive close cooldown; with no config it is refused.
        return config != null && config.cdTimeOnClose > 0;
    }

    @Override
    public boolean canShowBanner(SceneInfo sceneInfo) {
        // A must-be scene skips every gate here; all can-show checks share this bypass except
        // canShowSplash.
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null) {
            CtrlConfig.BannerCtrl ctrl = config.getBannerCtrl(sceneInfo);
            if (!ctrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowBanner】该广告位已被关闭");
                return false;
            }

            // Milliseconds of close cooldown left. E.g. cdTimeOnClose 30 and a close 12 s ago:
            // 30000 - 12000 = 18000, logged as 18 s and the banner is refused; a stamp of 0 means
            // no close was recorded.
            long bannerTime = config.cdTimeOnClose * 1000L - (System.currentTimeMillis() - ctrl._firstTimeBanner);
            if (ctrl._firstTimeBanner > 0 && bannerTime > 0) {
                IxtafenLog.logAdInfo("【canShowBanner】banner前面被关闭，如今CD剩余" + (bannerTime / 1000) + "秒");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowInterstitial(SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        initConfig();

        CtrlConfig config = initConfig();
        if (config != null) {
            CtrlConfig.InsCtrl ctrl = config.getInsCtrl(sceneInfo);

            if (!ctrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowInterstitial】【" + sceneInfo.getSceneId() + "】该广告位已被关闭");
                return false;
            }

            // A positive _insStep refuses this opportunity and is decremented without reaching the
            // level and cooldown tests; skips come from init (firstStep), onAdShow (step) and a
            // rewarded-video close (afVideoStep).
            if (ctrl._insStep <= 0) {
                int levelNum = onGetLevelNum(sceneInfo);
                // A level of -1 disables this test; otherwise levels below offset are refused,
                // e.g. offset 1 blocks only level 0.
                if (levelNum > -1 && levelNum < ctrl.offset) {
                    IxtafenLog.logAdInfo("【canShowInterstitial】【" + sceneInfo.getSceneId() + "】关卡数限制:" + levelNum + "/" + ctrl.offset);
                    return false;
                }

                // Whole seconds since the cooldown start. E.g. first show, firstCdTime 30: at 45 s
                // the ad passes; at 20 s it logs 10 s left and records a cd-flagged ad_call event.
                long time = (System.currentTimeMillis() - ctrl._firstTime) / 1000;
                long cdTime = config._isFirstShow ? ctrl.firstCdTime : ctrl.cdTime;
                if (time < cdTime) {
                    IxtafenLog.logAdInfo("【canShowInterstitial】【" + sceneInfo.getSceneId() + "】插屏CD剩余:" + (cdTime - time) + "秒");
                    EventTracker.logAdEvent(new AdEventInfo.Builder("ad_call").setAdType("interstitial").setFlags("cd").build());
                    return false;
                }
                // The flag is on CtrlConfig, so the first pass in any scene moves all scenes to
                // cdTime.
                config._isFirstShow = false;
            } else {
                ctrl._insStep--;
                IxtafenLog.logAdInfo("【canShowInterstitial】【" + sceneInfo.getSceneId() + "】剩余免广告次数:" + ctrl._insStep);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowNative(SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        // Native ads are gated only by the switch; without a config they are allowed.
        if (config != null) {
            CtrlConfig.NativeCtrl ctrl = config.getNativeCtrl(sceneInfo);
            if (!ctrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowNative】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    /**
     * Same gates as canShowInterstitial on InsVideoCtrl, except the level test runs before the
     * skip counter, so a level-blocked call consumes no skip.
     */
    @Override
    public boolean canShowInterstitialVideo(SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        initConfig();

        CtrlConfig config = initConfig();
        if (config == null) {
            return true;
        }
        CtrlConfig.InsVideoCtrl ctrl = config.getInsVideoCtrl(sceneInfo);

        if (!ctrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowInterstitialVideo】【" + sceneInfo.getSceneId() + "】该广告位已被关闭");
            return false;
        }

        int levelNum = onGetLevelNum(sceneInfo);
        if (levelNum > -1 && levelNum < ctrl.offset) {
            IxtafenLog.logAdInfo("【canShowInterstitialVideo】【" + sceneInfo.getSceneId() + "】关卡数限制:" + levelNum + "/" + ctrl.offset);
            return false;
        }

        if (ctrl._insStep <= 0) {
            long time = (System.currentTimeMillis() - ctrl._firstTime) / 1000;
            // Shares the first-show flag with interstitials, so whichever type passes its cooldown
            // first ends the first-show period for both.
            long cdTime = config._isFirstShow ? ctrl.firstCdTime : ctrl.cdTime;
            if (time < cdTime) {
                IxtafenLog.logAdInfo("【canShowInterstitialVideo】【" + sceneInfo.getSceneId() + "】插屏CD剩余:" + (cdTime - time) + "秒");
                EventTracker.logAdEvent(new AdEventInfo.Builder("ad_call").setAdType("interstitial").setFlags("cd").build());
                return false;
            }
            config._isFirstShow = false;
        } else {
            ctrl._insStep--;
            IxtafenLog.logAdInfo("【canShowInterstitialVideo】【" + sceneInfo.getSceneId() + "】剩余免广告次数:" + ctrl._insStep);
            return false;
        }
        return true;
    }

    /**
     * No must-be bypass here; only the scene's switch can refuse a splash.
     */
    @Override
    public boolean canShowSplash(SceneInfo sceneInfo) {
        CtrlConfig config = initConfig();
        if (config != null) {
            CtrlConfig.SplashCtrl ctrl = config.getSplashCtrl(sceneInfo);
            if (!ctrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowSplash】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowVideo(SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        // Rewarded video is gated only by its switch; no cooldown or skip count applies.
        if (config != null) {
            CtrlConfig.VideoCtrl ctrl = config.getVideoCtrl(sceneInfo);
            if (!ctrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowVideo】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAdClose(AdInfo info) {
        // Without a config, close events are dropped and no cooldown restarts.
        CtrlConfig config = initConfig();
        if (config != null) {
            config.onAdClose(info);
        }
    }

    @Override
    public void onAdShow(AdInfo info) {
        // Without a config, show events are dropped and no skip counter reloads.
        CtrlConfig config = initConfig();
        if (config != null) {
            config.onAdShow(info);
        }
    }

    @Override
    public String onGetConfigJson() {
        // Config comes from the "IxtafenAdConfigB" key. A null or empty value means the default
        // config is used.
        return IxtafenConfig.getConfig("IxtafenAdConfigB", null);
    }

    /**
     * Returns the config every check and event shares. A parse exception is logged and leaves
     * isInit false so the next call retries; otherwise the subclass default fills in.
     */
    private CtrlConfig initConfig() {
        if (!isInit) {
            String json = onGetConfigJson();
            if (json != null && !json.isEmpty()) {
                try {
                    mConfig = CtrlConfig.formJson(json);
                    // Seeds the skip counters from firstStep, which parsing alone does not do.
                    mConfig.init();
                    isInit = true;
                } catch (Exception e) {
                    IxtafenLog.e("initConfig", e);
                }
            }
        }
        if (mConfig == null) {
            if (mDefConfig != null) {
                return mDefConfig;
            }
            mDefConfig = onGetDefConfig();
            // From here events and checks mutate the default's own state.
            mConfig = mDefConfig;
        }
        return mConfig;
    }

    /**
     * Gson-mapped rule set with one map per ad type, keyed by scene id. Underscore fields are
     * mutated at runtime by the checks and events.
     */
    @Keep
    public static class CtrlConfig {
        public Map<String, InsCtrl> insCtrlMap = new HashMap<>();
        public Map<String, InsVideoCtrl> insVideoCtrlMap = new HashMap<>();
        public Map<String, VideoCtrl> videoCtrlMap = new HashMap<>();
        public Map<String, BannerCtrl> bannerCtrlMap = new HashMap<>();
        public Map<String, SplashCtrl> splashCtrlMap = new HashMap<>();
        public Map<String, NativeCtrl> nativeCtrlMap = new HashMap<>();

        /**
         * Seconds a banner stays refused after a close; 0 or less disables both the close option
         * and the cooldown stamping.
         */
        public int cdTimeOnClose = 0;
        /**
         * While true, firstCdTime replaces cdTime in checks, close logs and the rewarded-video
         * adjustment; cleared when any interstitial or interstitial video first passes its
         * cooldown.
         */
        public boolean _isFirstShow = true;

        public static CtrlConfig formJson(String json) {
            return GsonHolder.getGson().fromJson(json, CtrlConfig.class);
        }

        /**
         * Only controls present at parse time are seeded; ones the getters create later start with
         * _insStep 0.
         */
        public void init() {
            for (InsCtrl ctrl : insCtrlMap.values()) {
                ctrl._insStep = ctrl.firstStep;
            }
            for (InsVideoCtrl ctrl : insVideoCtrlMap.values()) {
                ctrl._insStep = ctrl.firstStep;
            }
        }

        public void onAdClose(AdInfo info) {
            if ("interstitial".equals(info.getType())) {
                // An interstitial close restarts the cooldown of every interstitial control, so
                // all scenes wait again, not only the one that showed.
                for (String key : insCtrlMap.keySet()) {
                    InsCtrl ctrl = insCtrlMap.get(key);
                    if (ctrl != null) {
                        ctrl._firstTime = System.currentTimeMillis();
                        IxtafenLog.logAdInfo("【" + key + "】看了插屏，CD重置为" + (_isFirstShow ? ctrl.firstCdTime : ctrl.cdTime) + "秒");
                    }
                }
            } else if ("interstitial_video".equals(info.getType())) {
                // Same restart for every interstitial-video control.
                for (String key : insVideoCtrlMap.keySet()) {
                    InsVideoCtrl ctrl = insVideoCtrlMap.get(key);
                    if (ctrl != null) {
                        ctrl._firstTime = System.currentTimeMillis();
                        IxtafenLog.logAdInfo("【" + key + "】看了插屏视频，CD重置为" + (_isFirstShow ? ctrl.firstCdTime : ctrl.cdTime) + "秒");
                    }
                }
            } else if ("video".equals(info.getType())) {
                // A rewarded video leaves at least afVideoTime seconds of interstitial cooldown,
                // and this applies only to this scene's control. E.g. cdTime 60, afVideoTime 20,
                // 50 s elapsed: elapsed is clamped to 40 s, so 20 s remain instead of 10. If
                // afVideoTime is longer than the cooldown, the start time is moved ahead so that
                // afVideoTime seconds remain.
                SceneInfo sceneInfo = info.getSceneInfo();
                if (sceneInfo != null) {
                    // The getters may create and store a control for this scene here.
                    InsVideoCtrl insVideoCtrl = getInsVideoCtrl(sceneInfo);
                    if (insVideoCtrl != null) {
                        long insCd = (_isFirstShow ? insVideoCtrl.firstCdTime : insVideoCtrl.cdTime) * 1000L;
                        long priTime = System.currentTimeMillis() - insVideoCtrl._firstTime;
                        insCd -= insVideoCtrl.afVideoTime * 1000L;
                        priTime = Math.min(priTime, insCd);
                        // Lower bound is 0, or the negative reduced cooldown when afVideoTime
                        // exceeds it. E.g. cdTime 60, afVideoTime 90, 10 s elapsed: insCd -30000,
                        // priTime becomes -30000, so _firstTime lands 30 s ahead and 90 s remain.
                        priTime = Math.max(Math.min(0L, insCd), priTime);
                        insVideoCtrl._firstTime = System.currentTimeMillis() - priTime;
                        if (insVideoCtrl.afVideoTime > 0) {
                            IxtafenLog.logAdInfo("【" + sceneInfo.getSceneId() + "】看了激励视频，免插屏" + insVideoCtrl.afVideoTime + "秒");
                        }
                        if (insVideoCtrl.afVideoStep > 0) {
                            // Replaces pending skips with afVideoStep rather than adding to them.
                            insVideoCtrl._insStep = insVideoCtrl.afVideoStep;
                            IxtafenLog.logAdInfo("【" + sceneInfo.getSceneId() + "】看了激励视频，免插屏" + insVideoCtrl.afVideoStep + "个");
                        }
                    }

                    InsCtrl insCtrl = getInsCtrl(sceneInfo);
                    if (insCtrl != null) {
                        long insCd = (_isFirstShow ? insCtrl.firstCdTime : insCtrl.cdTime) * 1000L;
                        long priTime = System.currentTimeMillis() - insCtrl._firstTime;
                        insCd -= insCtrl.afVideoTime * 1000L;
                        priTime = Math.min(priTime, insCd);
                        priTime = Math.max(Math.min(0L, insCd), priTime);
                        insCtrl._firstTime = System.currentTimeMillis() - priTime;
                        if (insCtrl.afVideoTime > 0) {
                            IxtafenLog.logAdInfo("【" + sceneInfo.getSceneId() + "】看了激励视频，免插屏" + insCtrl.afVideoTime + "秒");
                        }
                        if (insCtrl.afVideoStep > 0) {
                            insCtrl._insStep = insCtrl.afVideoStep;
                            IxtafenLog.logAdInfo("【" + sceneInfo.getSceneId() + "】看了激励视频，免插屏" + insCtrl.afVideoStep + "个");
                        }
                    }
                }
            } else if ("banner".equals(info.getType())) {
                for (String key : bannerCtrlMap.keySet()) {
                    BannerCtrl ctrl = bannerCtrlMap.get(key);
                    // Stamps only controls already in the map; a scene whose control is created
                    // later starts with no close cooldown.
                    if (ctrl != null && cdTimeOnClose > 0) {
                        ctrl._firstTimeBanner = System.currentTimeMillis();
                    }
                }
            }
        }

        /**
         * After a show, each control of that type whose counter is exactly 0 and whose step is
         * positive reloads it. E.g. step 2: the next two eligible checks are refused, the third
         * reaches the cooldown test.
         */
        public void onAdShow(AdInfo info) {
            if (info.getType().equals("interstitial")) {
                for (String key : insCtrlMap.keySet()) {
                    InsCtrl ctrl = insCtrlMap.get(key);
                    if (ctrl != null && ctrl._insStep == 0 && ctrl.step > 0) {
                        ctrl._insStep = ctrl.step;
                    }
                }
            } else if ("interstitial_video".equals(info.getType())) {
                for (String key : insVideoCtrlMap.keySet()) {
                    InsVideoCtrl ctrl = insVideoCtrlMap.get(key);
                    if (ctrl != null && ctrl._insStep == 0 && ctrl.step > 0) {
                        ctrl._insStep = ctrl.step;
                    }
                }
            }
        }

        /**
         * Lookup order: exact non-empty scene id, then "_default". Otherwise a control with
         * default values is stored under the scene id, so its state persists, also for an empty
         * id with no "_default".
         */
        public InsCtrl getInsCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && insCtrlMap.containsKey(sceneId)) {
                return insCtrlMap.get(sceneId);
            }
            if (insCtrlMap.containsKey("_default")) {
                return insCtrlMap.get("_default");
            }
            if (insCtrlMap.containsKey(sceneId)) {
                return insCtrlMap.get(sceneId);
            }
            InsCtrl ctrl = new InsCtrl();
            insCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        /**
         * Same lookup order and on-demand creation as getInsCtrl, over the interstitial-video map.
         */
        public InsVideoCtrl getInsVideoCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && insVideoCtrlMap.containsKey(sceneId)) {
                return insVideoCtrlMap.get(sceneId);
            }
            if (insVideoCtrlMap.containsKey("_default")) {
                return insVideoCtrlMap.get("_default");
            }
            if (insVideoCtrlMap.containsKey(sceneId)) {
                return insVideoCtrlMap.get(sceneId);
            }
            InsVideoCtrl ctrl = new InsVideoCtrl();
            insVideoCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        /**
         * Exact non-empty id, then "_default"; otherwise a control with the switch on is stored
         * under the id, replacing any entry under an empty id each time.
         */
        public VideoCtrl getVideoCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && videoCtrlMap.containsKey(sceneId)) {
                return videoCtrlMap.get(sceneId);
            }
            if (videoCtrlMap.containsKey("_default")) {
                return videoCtrlMap.get("_default");
            }
            VideoCtrl ctrl = new VideoCtrl();
            videoCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        /**
         * Lookup as in getInsCtrl, so an entry under an empty id is reused with its close stamp.
         */
        public BannerCtrl getBannerCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && bannerCtrlMap.containsKey(sceneId)) {
                return bannerCtrlMap.get(sceneId);
            }
            if (bannerCtrlMap.containsKey("_default")) {
                return bannerCtrlMap.get("_default");
            }
            if (bannerCtrlMap.containsKey(sceneId)) {
                return bannerCtrlMap.get(sceneId);
            }
            BannerCtrl ctrl = new BannerCtrl();
            bannerCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        /**
         * Lookup as in getVideoCtrl; getNativeCtrl follows the same pattern.
         */
        public SplashCtrl getSplashCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && splashCtrlMap.containsKey(sceneId)) {
                return splashCtrlMap.get(sceneId);
            }
            if (splashCtrlMap.containsKey("_default")) {
                return splashCtrlMap.get("_default");
            }
            SplashCtrl ctrl = new SplashCtrl();
            splashCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        public NativeCtrl getNativeCtrl(SceneInfo sceneInfo) {
            String sceneId = sceneInfo.getSceneId();
            if (!sceneId.isEmpty() && nativeCtrlMap.containsKey(sceneId)) {
                return nativeCtrlMap.get(sceneId);
            }
            if (nativeCtrlMap.containsKey("_default")) {
                return nativeCtrlMap.get("_default");
            }
            NativeCtrl ctrl = new NativeCtrl();
            nativeCtrlMap.put(sceneInfo.getSceneId(), ctrl);
            return ctrl;
        }

        /**
         * Per-scene interstitial rules; times are in seconds.
         */
        @Keep
        public static class InsCtrl {
            /**
             * Serialized as "switch"; false refuses the ad in this scene unless the scene is
             * must-be.
             */
            @SerializedName("switch")
            public boolean mSwitch = true;
            /**
             * Cooldown while CtrlConfig._isFirstShow is true; cdTime applies afterwards.
             */
            public int firstCdTime = 30;
            public int cdTime = 60;
            /**
             * firstStep seeds the skip counter in CtrlConfig.init; step is what onAdShow reloads
             * when it reaches 0.
             */
            public int firstStep = 0;
            public int step = 0;
            /**
             * Lowest level allowed, compared with onGetLevelNum.
             */
            public int offset = 1;

            public int afVideoTime = 0;//看激励视频过后免多久广告
            public int afVideoStep = 0;//看激励视频过后免几次广告

            /**
             * Cooldown start in epoch ms, defaulting to creation, so a new control refuses until
             * firstCdTime has passed.
             */
            public long _firstTime = System.currentTimeMillis();
            /**
             * Remaining skips; this initializer sees step's default of 0, not a JSON value.
             */
            public int _insStep = step;
        }

        /**
         * Same fields and meanings as InsCtrl, with separate state for interstitial video.
         */
        @Keep
        public static class InsVideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            public int firstCdTime = 30;
            public int cdTime = 60;
            public int firstStep = 0;
            public int step = 0;
            public int offset = 1;

            public int afVideoTime = 0;//看激励视频过后免多久广告
            public int afVideoStep = 0;//看激励视频过后免几次广告

            public long _firstTime = System.currentTimeMillis();
            public int _insStep = step;
        }

        @Keep
        public static class VideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class BannerCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;

            /**
             * Epoch ms of the last banner close; 0 means none.
             */
            public long _firstTimeBanner = 0;
        }

        @Keep
        public static class SplashCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class NativeCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }
    }
}
