/*
 * Marker type for interstitial callbacks; it declares no methods, only a type parameter.
 */
package com.ixtafen.lib.ad;

public interface AdCallback<T> {
}
