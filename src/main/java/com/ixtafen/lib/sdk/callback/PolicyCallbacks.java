/*
 * Static setter for a policy listener; its empty body keeps nothing.
 */
package com.ixtafen.lib.sdk.callback;

public final class PolicyCallbacks {
    public static void setCallback(PolicyListener callback) {
    }
}
