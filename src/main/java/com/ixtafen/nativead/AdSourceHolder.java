/*
 * Keeps the last AdSource passed to setSource in a package-visible static field.
 */
package com.ixtafen.nativead;

class AdSourceHolder {
    static AdSource source;

    public static void setSource(AdSource source) {
        AdSourceHolder.source = source;
    }
}
