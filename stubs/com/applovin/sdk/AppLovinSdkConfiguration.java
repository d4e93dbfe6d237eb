// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (AppLovin MAX SDK, not served by a
// registry): what initialisation reports back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }
}
