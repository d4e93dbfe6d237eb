/*
 * Stores the given AdSource in AdSourceHolder and rejects null with IllegalArgumentException;
 * compareTo ranks every instance equal, and token is one shared empty object.
 */
package com.ixtafen.nativead;

public class AdRegistry implements Comparable<AdRegistry> {
    public static final Token token = new Token();

    public static void register(AdSource callback) {
        if (callback == null) {
            throw new IllegalArgumentException("argument cannot be null");
        }

        AdSourceHolder.setSource(callback);
    }

    @Override
    public int compareTo(AdRegistry o) {
        return 0;
    }

    public static class Token {
    }
}
