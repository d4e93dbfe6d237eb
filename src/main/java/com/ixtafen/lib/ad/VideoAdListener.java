/*
 * Marker type for video-ad listeners; it declares no methods.
 */
package com.ixtafen.lib.ad;

public interface VideoAdListener<T>{

}
