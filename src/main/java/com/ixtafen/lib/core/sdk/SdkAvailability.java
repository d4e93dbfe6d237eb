/*
 * Reports whether optional integrations can be used, by probing a marker class name through
 * ClassPresence and, for most "Enabled" variants, also reading a switch from IxtafenSdk2's plugin
 * config. Class lookups are cached per name, so the first answer for a name, present or absent, is
 * reused by later calls. Only ClassNotFoundException counts as absent; other errors from loading
 * reach the caller. Because && short-circuits, operand order decides what runs: a failed class
 * probe skips the config read, and a switched-off config skips the class probe.
 */
package com.ixtafen.lib.core.sdk;

import static com.ixtafen.lib.core.sdk.ClassPresence.isClassPresent;

import com.ixtafen.lib.core.IxtafenSdk2;

/**
 * Runtime checks for optional SDK plugins.
 *
 * Integrations are discovered by class name. Many checks also combine class presence with plugin
 * config switches, so a plugin can exist on the classpath but remain inactive.
 */
@SuppressWarnings("unused")
public class SdkAvailability {
    /**
     * Accepts either client class; the second name is probed only when the first is missing, so
     * both end up cached as false only when neither exists.
     */
    public static boolean isBillingAvailable() {
        return isClassPresent("com.android.billingclient.api.BillingClient")
                || isClassPresent("com.huawei.hms.iap.IapClient");
    }

    public static boolean isAgConnectAvailable() {
        return isClassPresent("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }

    /**
     * Unlike the other checks it probes no class and depends only on the config flag.
     */
    public static boolean isAutoEventEnabled() {
        return IxtafenSdk2.getConfig().isAutoEvent();
    }

    public static boolean isMiitAvailable() {
        return isClassPresent("com.bun.miitmdid.core.MainMdidSdk")
                || isClassPresent("com.bun.miitmdid.core.MdidSdk");
    }

    public static boolean isEasySdkAvailable() {
        return isClassPresent("com.ixtafen.easy.SDKEasy");
    }

    /**
     * Same check as isRalvodexSdkAvailable.
     */
    public static boolean isRalvodexAvailable() {
        return isRalvodexSdkAvailable();
    }

    public static boolean isAdjustAvailable() {
        return isClassPresent("com.adjust.sdk.Adjust");
    }

    /**
     * Class first, then switch: with the class missing, false is returned without reading the
     * plugin config.
     */
    public static boolean isAdjustEnabled() {
        return isAdjustAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }

    public static boolean isEwPolicyAvailable() {
        return isClassPresent("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean isPrivacyDialogAvailable() {
        return isClassPresent("com.ixtafen.common.PrivatePolicyDialog");
    }

    /**
     * Reads the verify switch first, so with verification off no class is probed; when on, the
     * result is whatever isVerifyHelperAvailable reports.
     */
    public static boolean isPolicyEnabled() {
        return IxtafenSdk2.getConfig().getPluginConfig().isVerifyEnabled()
                && isVerifyHelperAvailable();
    }

    public static boolean isVerifyHelperAvailable() {
        return isClassPresent("com.ralvodex.sdk.purchase.VerifyHelper");
    }

    public static boolean isUnityAdapterAvailable() {
        return isClassPresent("com.google.ads.mediation.unity.UnityAdapter");
    }

    public static boolean isUnityAdsAdapterAvailable() {
        return isClassPresent("com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }

    public static boolean isAnythinkAvailable() {
        return isClassPresent("com.anythink.core.api.ATSDK");
    }

    public static boolean isHuaweiAdsAvailable() {
        return isClassPresent("com.huawei.hms.ads.HwAds");
    }

    public static boolean isConsoleAvailable() {
        return isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    }

    public static boolean isFirebaseRemoteConfigAvailable() {
        return isClassPresent("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
    }

    /**
     * Shares the isFirebaseEnabled switch with isFirebaseAnalyticsEnabled, so one flag turns off
     * both, while each still needs its own class.
     */
    public static boolean isFirebaseRemoteConfigEnabled() {
        return isFirebaseRemoteConfigAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isFirebaseEnabled();
    }

    public static boolean isSdkXAvailable() {
        return isClassPresent("com.ixtafen.sdkx.SdkXComponent");
    }

    /**
     * Needs the analytics class plus the plugin switch, and the crash class on its own; with the
     * switch on and only the analytics class present this is false.
     */
    public static boolean isUmengReady() {
        return isUmengAnalyticsEnabled() && isUmengCrashAvailable();
    }

    public static boolean isFirebaseAnalyticsAvailable() {
        return isClassPresent("com.google.firebase.analytics.FirebaseAnalytics");
    }

    public static boolean isFirebaseAnalyticsEnabled() {
        return isFirebaseAnalyticsAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isFirebaseEnabled();
    }

    public static boolean isUmengCrashAvailable() {
        return isClassPresent("com.umeng.umcrash.UMCrashUtils");
    }

    public static boolean isUmengConfigAvailable() {
        return isClassPresent("com.umeng.cconfig.RemoteConfigSettings");
    }

    /**
     * Uses the same isUmengEnabled switch as isUmengAnalyticsEnabled, paired with the
     * remote-config class instead.
     */
    public static boolean isUmengConfigEnabled() {
        return isUmengConfigAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isUmengEnabled();
    }

    public static boolean isUmengAnalyticsAvailable() {
        return isClassPresent("com.umeng.analytics.MobclickAgent");
    }

    public static boolean isUmengAnalyticsEnabled() {
        return isUmengAnalyticsAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isUmengEnabled();
    }

    /**
     * Gated by the isAdjustEnabled switch and the IMEI add-on class only; the core class checked
     * by isAdjustAvailable is not probed, and the same holds for isAdjustOaidEnabled.
     */
    public static boolean isAdjustImeiEnabled() {
        return isAdjustImeiAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }

    public static boolean isAdjustOaidAvailable() {
        return isClassPresent("com.adjust.sdk.oaid.AdjustOaid");
    }

    public static boolean isAdjustOaidEnabled() {
        return isAdjustOaidAvailable()
                && IxtafenSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }

    public static boolean isFirebaseCrashlyticsAvailable() {
        return isClassPresent("com.google.firebase.crashlytics.FirebaseCrashlytics");
    }

    public static boolean isRalvodexSdkAvailable() {
        return isClassPresent("com.ralvodex.sdk.SDKAgent");
    }

    public static boolean isYfDataAgentAvailable() {
        return isClassPresent("com.fineboost.sdk.dataacqu.YFDataAgent");
    }

    public static boolean isYfDataAgentEnabled() {
        return IxtafenSdk2.getConfig().getPluginConfig().isYfDataEnabled()
                && isYfDataAgentAvailable();
    }

    /**
     * Switch first: with billing off, false comes back without probing; with it on and neither
     * client class present, two lookups run and both are cached as false, so later calls cost only
     * map reads.
     */
    public static boolean isBillingEnabled() {
        return IxtafenSdk2.getConfig().getPluginConfig().isBillingEnabled()
                && isBillingAvailable();
    }

    public static boolean isAdjustImeiAvailable() {
        return isClassPresent("com.adjust.sdk.imei.AdjustImei");
    }
}
