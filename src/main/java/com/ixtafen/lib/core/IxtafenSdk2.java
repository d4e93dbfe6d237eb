/*
 * Static entry point that wires shared SDK state. init runs once: it keeps the application
 * context, prepares PrefsStore, then starts StatsTracker and the local config. Privacy consent is
 * a stored boolean, OR-ed with the policy SDK's answer for China builds when that SDK is present.
 * The condition handed to stats comes from a replaceable FeatureCheck, so setConditionProvider
 * must be called before init to matter. The ad platform label is computed lazily from which
 * adapters are present and then cached.
 */
package com.ixtafen.lib.core;

import android.content.Context;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.feature.FeatureCheck;
import com.ixtafen.lib.core.policy.PolicyBridge;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.stats.StatsTracker;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 核心的接口和配置类
 */
public class IxtafenSdk2 {

    public static final SdkLocalConfig config = new SdkLocalConfig();

    private static Context appContext;
    private static final StatsTracker stats = new StatsTracker();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Read only inside init; by default it yields true while privacy is not yet agreed.
     */
    private static FeatureCheck allowanceCheck = new PrivacyGate();
    private static String adPlatform;

    public static boolean isPrivacyAgreed() {
        /* 国内且有 EWPolicySDK 时，也参考其同意状态 */
        if (IxtafenSdk2.isInChina() && SdkAvailability.isEwPolicyAvailable()) {
            // Either source agreeing is enough, so consent given only through the policy SDK still
            // counts.
            return PolicyBridge.isPolicyAccepted(appContext) || PrefsStore.getBoolean("is_agree_privacy_v2", false);
        } else {
            return PrefsStore.getBoolean("is_agree_privacy_v2", false);
        }
    }

    public static String getAppId() {
        return config.getIxtafenAppId();
    }

    public static boolean isDebug() {
        return config.isDebug();
    }

    public static boolean isInChina() {
        return config.isInChina();
    }

    public static boolean isFirstVersion() {
        return stats.isFirstVersion();
    }

    public static String getAdPlatform() {
        // Computed once and cached. Adapters are probed in this order and the first one present
        // wins: with both the Unity Ads adapter and Huawei present, the result is MAX.
        if (adPlatform == null) {
            if (SdkAvailability.isUnityAdsAdapterAvailable()) {
                adPlatform = "MAX";
            } else if (SdkAvailability.isUnityAdapterAvailable()) {
                adPlatform = "AdMob";
            } else if (SdkAvailability.isAnythinkAvailable()) {
                adPlatform = "TopON";
            } else if (SdkAvailability.isHuaweiAdsAvailable()) {
                adPlatform = "Huawei";
            } else {
                adPlatform = "Other";
            }
        }
        return adPlatform;
    }

    /**
     * 本地配置，包含渠道号，是否在中国境内，APPID，是否为Debug等
     * */
    public static SdkLocalConfig getConfig() {
        return config;
    }

    /**
     * 保存用户在条款界面的操作结果。一般在用户确认同意后调用。
     */
    public static void setPrivacyAgreed(boolean agree) {
        PrefsStore.putBoolean("is_agree_privacy_v2", agree);
    }

    public static String getChannel() {
        return config.getChannel();
    }

    public static void init(Context context) {
        // getAndSet flips the flag before any work, so repeat calls return at once and their
        // contexts are ignored; if a step below throws, init is not retried.
        if (initialized.getAndSet(true)) {
            return;
        }
        IxtafenLog.logSdkInfo("【核心库】初始化成功");
        appContext = context;
        PrefsStore.init(context);
        // PrefsStore and appContext must be set first, because the default check calls
        // isPrivacyAgreed, which reads both.
        stats.init(context, allowanceCheck.check());
        config.init(context);
    }

    /**
     * 统计：首次启动、版本、活跃天数等信息
     * */
    public static StatsTracker getStats() {
        return stats;
    }

    public static String getConfigMode() {
        return config.getConfigMode();
    }

    /**
     * 手动设置配置源
     * @param configMode 配置模式
     */
    public static void setConfigMode(String configMode) {
        config.setConfigMode(configMode);
    }

    /**
     * 初始化本地配置
     * @param context 上下文，不为空
     */
    public static void initConfig(Context context) {
        config.initConfig(context);
    }

    public static void setDebug(boolean debug) {
        config.setDebug(debug);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 设置初始化统计时使用的检查，默认在未同意隐私协议时返回true
     * */
    public static void setConditionProvider(FeatureCheck allowanceCheck) {
        // Must be called before init; init consumes the check once, so a later change no longer
        // affects stats.
        IxtafenSdk2.allowanceCheck = allowanceCheck;
    }

    /**
     * 未同意隐私协议时返回true，否则为false
     * */
    private static class PrivacyGate implements FeatureCheck {

        @Override
        public boolean check() {
            return !isPrivacyAgreed();
        }

    }

}
