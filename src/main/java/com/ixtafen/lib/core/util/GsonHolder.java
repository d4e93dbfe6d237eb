package com.ixtafen.lib.core.util;

import com.google.gson.Gson;

/**
 * Supplies Gson instances; each call returns a new one.
 */
public class GsonHolder {
    private static final GsonThreadLocal threadLocal = new GsonThreadLocal();

    public static Gson getGson() {
        return threadLocal.get();
    }

    /**
     * Overriding get() means nothing is stored per thread: every call, even on the same thread,
     * builds a new Gson.
     */
    private static class GsonThreadLocal extends ThreadLocal<Gson> {
        @Override
        public Gson get() {
            return new Gson();
        }
    }
}
