// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin MAX SDK, not served by a registry): a plain
// ad service with no network. initializeSdk reports on the main looper that the SDK is ready;
// the ads in com.applovin.mediation.ads load only after that. The mediation debugger is a dialog
// that shows the SDK's state (DEBUGGER_SHOWN counts the calls).
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private static WeakReference<Context> lastContext = new WeakReference<>(null);
    private static boolean initialized;
    public static int DEBUGGER_SHOWN;
    private final Context context;
    private String mediationProvider;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
        lastContext = new WeakReference<>(context);
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration(sdk.mediationProvider));
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * Shown on the activity last passed to getInstance; without an activity there is nothing to
     * show it on.
     */
    public void showMediationDebugger() {
        DEBUGGER_SHOWN++;
        Context context = lastContext.get();
        if (!(context instanceof Activity)) return;
        new AlertDialog.Builder(context)
                .setTitle("Mediation Debugger")
                .setMessage("SDK initialized: " + initialized
                        + "\nMediation provider: " + mediationProvider
                        + "\nUser consent: " + AppLovinPrivacySettings.hasUserConsent(context)
                        + "\nAge restricted: " + AppLovinPrivacySettings.isAgeRestrictedUser(context)
                        + "\nDo not sell: " + AppLovinPrivacySettings.isDoNotSell(context))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
