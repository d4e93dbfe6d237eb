/*
 * Adapts an EWBaseAdActivity to Kotlin's no-argument function type, so the ad initializer's
 * completion call reaches the activity's onAdsReady.
 */
package com.zaldelia.lib.ad.ui;

import kotlin.jvm.functions.Function0;

public final class AdReadyCallback implements Function0 {
    public final EWBaseAdActivity activity;

    public AdReadyCallback(EWBaseAdActivity eWBaseAdActivity) {
        this.activity = eWBaseAdActivity;
    }

    @Override
    public final Object invoke() {
        return this.activity.onAdsReady();
    }
}
