/*
 * Resolves one configuration key to a string by asking the remote source chosen by IxtafenSdk2's
 * config mode, and falls back to the caller's default. A null or empty value from a source counts
 * as missing. The umeng and firebase modes read only their own source. The qixun and huawei modes
 * can continue into later cases, so they may end in the chain that asks every enabled source.
 */
package com.ixtafen.lib.config;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.config.remote.HuaweiConfig;
import com.ixtafen.lib.config.remote.FirebaseConfig;
import com.ixtafen.lib.config.remote.UmengConfig;
import com.ralvodex.sdk.SDKAgent;

class ConfigResolver {
    public static String resolve(String key, String def) {
        // Switching on a String means a null config mode throws NullPointerException before any
        // case is tried.
        switch (IxtafenSdk2.getConfigMode()) {
            case "umeng":
                if(SdkAvailability.isUmengConfigEnabled()){
                    String value =UmengConfig.getString(key);
                    return value == null || value.isEmpty() ? def : value;
                } else {
                    // Unlike qixun and huawei, a disabled Umeng or Firebase source returns the
                    // default at once instead of trying other sources.
                    return def;
                }
            case "firebase":
                if (SdkAvailability.isFirebaseRemoteConfigEnabled()) {
                    String value = FirebaseConfig.getString2(key);
                    return value.isEmpty() ? def : value;
                } else {
                    return def;
                }
            // an unavailable source falls through to the next one
            case "qixun":
                if(SdkAvailability.isRalvodexAvailable()){
                    String value = SDKAgent.getOnlineParam(key);
                    return value == null || value.isEmpty() ? def : value;
                }
            // Reached from qixun mode too: with Ralvodex missing and AGConnect holding "y", qixun
            // mode returns "y".
            case "huawei":
                if (SdkAvailability.isAgConnectAvailable()) {
                    String value = HuaweiConfig.getString(key);
                    return value == null || value.isEmpty() ? def : value;
                }
            // Unknown modes land here too. Sources are tried as Firebase, Umeng, Ralvodex,
            // AGConnect, and the first non-empty value wins: an empty Firebase value and "x" from
            // Umeng gives "x".
            case "foreach":
            default:
                // One variable carries whichever source was read last; a disabled source leaves
                // the previous null or empty value, which the next check skips.
                String umeng = null;
                if(SdkAvailability.isFirebaseRemoteConfigEnabled()){
                    umeng = FirebaseConfig.getString2(key);
                }
                if (umeng != null && !umeng.isEmpty()) {
                    return umeng;
                }
                if(SdkAvailability.isUmengConfigEnabled()){
                    umeng = UmengConfig.getString(key);
                }
                if (umeng != null && !umeng.isEmpty()) {
                    return umeng;
                }
                if(SdkAvailability.isRalvodexAvailable()){
                    umeng = SDKAgent.getOnlineParam(key);
                }
                if (umeng != null && !umeng.isEmpty()) {
                    return umeng;
                }
                if (SdkAvailability.isAgConnectAvailable()) {
                    umeng = HuaweiConfig.getString(key);
                }
                // The default comes back only when every enabled source gave null or empty; with
                // no source enabled the variable stays null and def is returned.
                return umeng == null || umeng.isEmpty() ? def : umeng;
        }
    }
}
