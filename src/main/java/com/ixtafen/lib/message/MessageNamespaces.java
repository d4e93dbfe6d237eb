package com.ixtafen.lib.message;

public class MessageNamespaces {

    /**
     * Used as a data key, not a namespace. IxtafenSdk reads the value stored under "sdk" and
     * compares it with AdNamespace.namespace.
     */
    public static String sdk = "sdk";

    public static class AdNamespace {
        public static String namespace = "ad";
    }
}
