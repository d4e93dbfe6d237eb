/*
 * Provider wrapping one ComponentRegistrar; each get passes it to
 * ComponentRuntime.Builder._lambda$addComponentRegistrar$0 and then returns that same registrar.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class g implements Provider {
    public final ComponentRegistrar do_;

    public g(ComponentRegistrar registrar) {
        this.do_ = registrar;
    }

    @Override
    public final Object get() {
        ComponentRegistrar registrar = this.do_;
        ComponentRuntime.Builder._lambda$addComponentRegistrar$0(registrar);
        return registrar;
    }
}
