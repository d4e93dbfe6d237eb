/*
 * Stateless shared callback passed by the scene-only showInterstitial overload. Its private
 * constructor leaves INSTANCE as the one object.
 */
package com.ixtafen.lib.ad;

public final class DefaultInterstitialCallback implements AdCallback{
    public static final DefaultInterstitialCallback INSTANCE = new DefaultInterstitialCallback();

    private DefaultInterstitialCallback() {

    }
}
