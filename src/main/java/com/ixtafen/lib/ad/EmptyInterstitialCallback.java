/*
 * Stateless shared callback passed by the context-only showInterstitial overload. Its private
 * constructor leaves INSTANCE as the one object.
 */
package com.ixtafen.lib.ad;

public final class EmptyInterstitialCallback implements AdCallback{
    public static final EmptyInterstitialCallback INSTANCE = new EmptyInterstitialCallback();

    private EmptyInterstitialCallback() {

    }
}
