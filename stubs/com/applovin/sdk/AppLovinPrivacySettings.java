// Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin MAX SDK, not served by a
// registry): the consent flags, kept in the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean value, Context context) {
        prefs(context).edit().putBoolean("consent", value).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return prefs(context).getBoolean("consent", false);
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        prefs(context).edit().putBoolean("age_restricted", value).apply();
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return prefs(context).getBoolean("age_restricted", false);
    }

    public static void setDoNotSell(boolean value, Context context) {
        prefs(context).edit().putBoolean("do_not_sell", value).apply();
    }

    public static boolean isDoNotSell(Context context) {
        return prefs(context).getBoolean("do_not_sell", false);
    }
}
