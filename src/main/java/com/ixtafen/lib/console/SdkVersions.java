/*
 * Gathers the version strings of the SDK's own modules and of third-party ad, analytics and config
 * libraries, in debug builds only. delayedInit waits three seconds on a background executor, then
 * collectVersions reads each version through reflection or a classpath resource. It fills
 * versionMap and copies it once into the persisted sdk_version store. getVersion answers from the
 * in-memory map of this run and getValue from the persisted store; both return null until
 * collection has run.
 */
package com.ixtafen.lib.console;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.core.util.SdkExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SdkVersions {
    /**
     * Filled on the executor thread without synchronization. It is empty before collection, and an
     * absent library leaves a null value under its key.
     */
    public static Map<String, String> versionMap = new HashMap<>();
    /**
     * Stays null until collectVersions runs, which never happens in non-debug builds.
     */
    public static PrefsStore sdkStore;

    public static String getVersion(String key) {
        return versionMap.get(key);
    }

    static void delayedInit(Context context) {
        // Outside debug builds nothing is scheduled, so versionMap stays empty and sdkStore stays
        // null for the whole process.
        if (!IxtafenSdk2.isDebug()) return;
        SdkExecutor.execute(() -> {
            try {
                // The three-second pause comes before any reflection. An interrupt only prints a
                // stack trace, and collection still goes ahead.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            collectVersions(context);
        });
    }

    private static void collectVersions(Context context) {
        // Each lookup yields null when the class or field is missing. It yields the text null when
        // the field exists but holds null, because String.valueOf(Object) turns a null reference
        // into that word.
        String IxtafenAdCardVersion = readStaticField("com.ixtafen.ad.card.BuildConfig", "VERSION_NAME");
        String IxtafenSdkVersion = readStaticField("com.ixtafen.lib.sdk.BuildConfig", "VERSION_NAME");
        String IxtafenCoreVersion = readStaticField("com.ixtafen.lib.core.BuildConfig", "VERSION_NAME");
        String IxtafenEventVersion = readStaticField("com.ixtafen.lib.event.BuildConfig", "VERSION_NAME");
        String IxtafenConfigVersion = readStaticField("com.ixtafen.lib.config.BuildConfig", "VERSION_NAME");
        String IxtafenAdVersion = readStaticField("com.ixtafen.lib.ad.BuildConfig", "VERSION_NAME");
        String IxtafenLogVersion = readStaticField("com.ixtafen.lib.log.BuildConfig", "VERSION_NAME");
        String IxtafenUnionConfigVersion = readStaticField("com.ixtafen.lib.union.config.BuildConfig", "VERSION_NAME");
        String IxtafenConsoleVersion = readStaticField("com.ixtafen.lib.console.BuildConfig", "VERSION_NAME");
        String IxtafenRateVersion = readStaticField("com.ixtafen.lib.rate.BuildConfig", "VERSION_NAME");
        String IxtafenBillingVersion = readStaticField("com.ixtafen.lib.billing.BuildConfig", "VERSION_NAME");
        String IxtafenBillingGoogleVersion = readStaticField("com.ixtafen.lib.billing.google.BuildConfig", "VERSION_NAME");
        String IxtafenBillingHuaweiVersion = readStaticField("com.ixtafen.lib.billing.huawei.BuildConfig", "VERSION_NAME");


        String AppLovinVersion = readStaticField("com.applovin.sdk.AppLovinSdk", "VERSION");
        // The ByteDance version needs an instance, so it goes through getAdManagerVersion rather
        // than a plain static read.
        String ByteDanceVersion = getAdManagerVersion();
        String ChartBoostVersion = readStaticMethod("com.chartboost.sdk.Chartboost", "getSDKVersion");
        String FacebookVersion = readStaticField("com.facebook.ads.BuildConfig", "VERSION_NAME");
        String FyberVersion = readStaticMethod("com.fyber.inneractive.sdk.external.InneractiveAdManager", "getVersion");
        String GoogleAdVersion = readStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        // Reads the same method as the line above, so the Google and GoogleAdManager keys always
        // get the same value.
        String GoogleVersion = readStaticMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String InMobiVersion = readStaticMethod("com.inmobi.sdk.InMobiSdk", "getVersion");
        String IronSourceVersion = readStaticMethod("com.ironsource.mediationsdk.utils.IronSourceUtils", "getSDKVersion");
        String MintegralVersion = readStaticField("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION");
        String SmooToVersion = readStaticMethod("com.smaato.sdk.core.SmaatoSdk", "getVersion");
        String TapjoyVersion = readStaticMethod("com.tapjoy.Tapjoy", "getVersion");
        String UnityAdsVersion = readStaticMethod("com.unity3d.ads.UnityAds", "getVersion");
        String VungleVersion = readStaticField("com.vungle.warren.BuildConfig", "VERSION_NAME");

        String AdjustVersion = readStaticMethod("com.adjust.sdk.Adjust", "getSdkVersion");
        String UMengAnalysisVersion = readStaticField("com.umeng.common.AnalyticsSdkVersion", "SDK_VERSION");
        // Firebase Analytics is read from a properties resource on the classpath rather than from
        // a class.
        String FirebaseAnalysisVersion = loadProperty("firebase-analytics.properties", "version");
        String UMengConfigVersion = readStaticMethod("com.umeng.cconfig.UMRemoteConfig", "getVersion");
        String FirebaseConfigVersion = readStaticField("com.google.firebase.remoteconfig.BuildConfig", "VERSION_NAME");


        // Read through a private static field; see getAnalyticsVersion.
        String ixtafenAnalysisVersion = getAnalyticsVersion();
        String TopOnAdVersion = readStaticField("com.anythink.sdk.china.BuildConfig", "SDK_VERSION_NAME");


        versionMap.put("IxtafenAdCard", IxtafenAdCardVersion);
        versionMap.put("IxtafenSdk", IxtafenSdkVersion);
        versionMap.put("IxtafenCore", IxtafenCoreVersion);
        versionMap.put("IxtafenEvent", IxtafenEventVersion);
        versionMap.put("IxtafenConfig", IxtafenConfigVersion);
        versionMap.put("IxtafenAd", IxtafenAdVersion);
        versionMap.put("IxtafenLog", IxtafenLogVersion);
        versionMap.put("IxtafenUnionConfig", IxtafenUnionConfigVersion);
        versionMap.put("IxtafenConsole", IxtafenConsoleVersion);
        versionMap.put("IxtafenRate", IxtafenRateVersion);
        versionMap.put("IxtafenBilling", IxtafenBillingVersion);
        versionMap.put("IxtafenBilling-Google", IxtafenBillingGoogleVersion);
        versionMap.put("IxtafenBilling-Huawei", IxtafenBillingHuaweiVersion);
        versionMap.put("Applovin", AppLovinVersion);
        versionMap.put("Bytedance", ByteDanceVersion);
        versionMap.put("Chartboost", ChartBoostVersion);
        versionMap.put("Facebook", FacebookVersion);
        versionMap.put("Fyber", FyberVersion);
        versionMap.put("GoogleAdManager", GoogleAdVersion);
        versionMap.put("Google", GoogleVersion);
        versionMap.put("Inmobi", InMobiVersion);
        versionMap.put("Ironsource", IronSourceVersion);
        versionMap.put("Mintegral", MintegralVersion);
        versionMap.put("Smooto", SmooToVersion);
        versionMap.put("Tapjoy", TapjoyVersion);
        versionMap.put("UnityAds", UnityAdsVersion);
        versionMap.put("Vungle", VungleVersion);
        versionMap.put("TopOn", TopOnAdVersion);
        versionMap.put("Adjust", AdjustVersion);
        versionMap.put("Umeng-Analytics", UMengAnalysisVersion);
        versionMap.put("Firebase-Analytics", FirebaseAnalysisVersion);
        versionMap.put("Umeng-Config", UMengConfigVersion);
        versionMap.put("Firebase-Config", FirebaseConfigVersion);
        versionMap.put("YF-Analytics", ixtafenAnalysisVersion);

        // Versions are stored only once, when the store has no entry yet
        sdkStore = PrefsStore.getNamed(context, "sdk_version");
        // Only the IxtafenSdk key is checked, so later runs keep the first stored values even when
        // versionMap holds newer ones.
        if (!sdkStore.hasKey("IxtafenSdk")) {
            // Each key is passed to writeString, including those whose value is null, in HashMap
            // iteration order, which is unspecified.
            for (String s : versionMap.keySet()) {
                String sss = versionMap.get(s);
                sdkStore.writeString(s, sss);
            }
        }

    }

    /**
     * Calls the static getAdManager, then getSDKVersion on the object it returns. A null manager
     * or any of the listed reflection failures gives null.
     */
    private static String getAdManagerVersion() {
        String r = null;
        try {
            Class<?> adSdkClz = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Method getAdManager = adSdkClz.getMethod("getAdManager");
            Object adManager = getAdManager.invoke(null);
            if (adManager != null) {
                Method getSdkVersion = adManager.getClass().getMethod("getSDKVersion");
                r = String.valueOf(getSdkVersion.invoke(adManager));
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
        return r;
    }

    /**
     * Reads the private static analyticsSDK field after setAccessible, then calls the public
     * getVersion of that object's runtime class. Returns null when the class, field or object is
     * missing.
     */
    private static String getAnalyticsVersion() {
        String r = null;
        try {
            Class<?> yfClz = Class.forName("com.fineboost.sdk.dataacqu.YFDataAgent");
            Field analyticsSDK = yfClz.getDeclaredField("analyticsSDK");
            analyticsSDK.setAccessible(true);
            Object analyticsObject = analyticsSDK.get(null);
            if (analyticsObject != null) {
                Method getVersion = analyticsObject.getClass().getMethod("getVersion");
                r = String.valueOf(getVersion.invoke(analyticsObject));
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
        }
        return r;
    }

    /**
     * The leading slash makes the name resolve from the classpath root. Returns null when the
     * resource is absent, the property is not in it, or reading fails; for example, a resource
     * holding version=1.0 gives 1.0 for the name version.
     */
    public static String loadProperty(String fileName, String name) {
        Properties ps = new Properties();
        try {
            InputStream inputStream = SdkVersions.class.getResourceAsStream("/" + fileName);
            if (inputStream != null) {
                ps.load(inputStream);
                inputStream.close();
                return ps.getProperty(name);
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * getField finds public fields only, inherited ones included, and get(null) reads a static
     * value. A missing class or field, or an inaccessible one, gives null rather than an
     * exception.
     */
    public static String readStaticField(String className, String fieldName) {
        String r = null;
        try {
            Class<?> ixtafenClz = Class.forName(className);
            Field field = ixtafenClz.getField(fieldName);
            r = String.valueOf(field.get(null));
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignored) {

        }
        return r;
    }

    /**
     * Looks up a public method with no parameters and invokes it with a null receiver, so it
     * succeeds only for a static method. Missing classes or methods, and exceptions thrown by the
     * method, all give null.
     */
    public static String readStaticMethod(String className, String methodName) {
        String r = null;
        try {
            Class<?> ixtafenClz = Class.forName(className);
            Method field = ixtafenClz.getMethod(methodName);
            r = String.valueOf(field.invoke(null));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {

        }
        return r;
    }

    /**
     * Reads the persisted copy, which keeps the values of the run that first wrote them, so it can
     * differ from getVersion. Returns null before collection and in non-debug builds.
     */
    public static String getValue(String key) {
        if (sdkStore != null) {
            return sdkStore.readString(key, null);
        }
        return null;
    }
}
