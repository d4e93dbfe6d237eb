/*
 * Marker type for splash-ad listeners; it declares no methods.
 */
package com.ixtafen.lib.ad;

public interface SplashListener<T> {

}
