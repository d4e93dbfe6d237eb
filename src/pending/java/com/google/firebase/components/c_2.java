/*
 * Component factory holding one value; create passes it with the container to
 * Component._lambda$of$1, then returns that same value.
 */
package com.google.firebase.components;

public final class c_2 implements ComponentFactory {
    public final Object do_;

    public c_2(Object value) {
        this.do_ = value;
    }

    @Override
    public final Object create(ComponentContainer container) {
        Object value = this.do_;
        Component._lambda$of$1(value, container);
        return value;
    }
}
