/*
 * Singleton object encoder that forwards the value and context, cast to ObjectEncoderContext, to
 * JsonDataEncoderBuilder._lambda$static$0.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class a_2 implements ObjectEncoder {
    public static final a_2 do_ = new a_2();

    private a_2() {}

    @Override
    public final void encode(Object value, Object context) {
        JsonDataEncoderBuilder._lambda$static$0(value, (ObjectEncoderContext) context);
        // encode never returns normally: if the helper returns, throw null raises a
        // NullPointerException.
        throw null;
    }
}
