/*
 * Singleton provider whose get calls OptionalProvider._lambda$static$1 and then always returns
 * null.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class l implements Provider {
    public static final l do_ = new l();

    private l() {}

    @Override
    public final Object get() {
        OptionalProvider._lambda$static$1();
        return null;
    }
}
