/*
 * Provider wrapping one ComponentRegistrar; each get passes it to
 * ComponentRuntime._lambda$toProviders$1 and then returns that same registrar.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class f implements Provider {
    public final ComponentRegistrar do_;

    public f(ComponentRegistrar registrar) {
        this.do_ = registrar;
    }

    @Override
    public final Object get() {
        ComponentRegistrar registrar = this.do_;
        ComponentRuntime._lambda$toProviders$1(registrar);
        return registrar;
    }
}
