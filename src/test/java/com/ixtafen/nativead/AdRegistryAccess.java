package com.ixtafen.nativead;

/** Test access to the source AdRegistry keeps. */
public class AdRegistryAccess {
    public static AdSource source() {
        return AdSourceHolder.source;
    }
}
